/*
 * Inflates a fixed separator layout with no editor; it keeps no value, and commit leaves the
 * committed map unchanged so the separator adds no key.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.View;

import java.util.Map;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;

public class SeparatorFormItem extends BaseFormItem {

	@Override
	public View getView(Context poContext, FormRemoteRecord poRecord) {
		View loView = super.getView(poContext, R.layout.form_item_separator);

		return loView;
	}

	@Override
	public void commit(View poView, Map<String, Object> poCommitedValues,
			FormRemoteRecord poRecord) {
		// nothing to commit
	}
}
