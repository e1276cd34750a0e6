/*
 * Renders a root list item that shows one field, its title. coFieldsId and coFieldsRes are
 * parallel arrays: index 0 links the record field "title" to the view R.id.title. getView inflates
 * the item layout and swaps that view for one built from the record's title field type.
 */
package net.soltebex.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;

public class RootItemsLayout extends BaseViewItemsLayout {

	private final static String RECORDFIELD_TITLE = "title";

	/**
	 * Must stay aligned by index with coFieldsRes.
	 */
	private final String[] coFieldsId = {
		RECORDFIELD_TITLE
	};

	private final int[] coFieldsRes = {
		R.id.title
	};

	@Override
	public String[] getFieldsId() {
		return coFieldsId;
	}

	@Override
	public int[] getFieldsResources() {
		return coFieldsRes;
	}

	@Override
	public View getView(Context poContext, RemoteRecord poRecord) {
		final LayoutInflater liInflater = (LayoutInflater) poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup voLayout = (ViewGroup) liInflater.inflate(R.layout.listitems_layout_root, null);
		// The title view is rebuilt from the field's type and styled with TextAppearance_Title.
		replaceFieldView(voLayout, R.id.title, poRecord.getFieldType(RECORDFIELD_TITLE), R.style.TextAppearance_Title, poContext);
		return voLayout;
	}

	@Override
	public IViewHolder getViewHolder(View poView) {
		// No view holder is provided for this item.
		return null;
	}

}
