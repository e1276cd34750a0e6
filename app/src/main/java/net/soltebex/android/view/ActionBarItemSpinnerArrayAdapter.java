package net.soltebex.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import net.soltebex.android.R;

/**
 * The collapsed spinner shows only the icon, and the drop-down list shows each item's text.
 */
public class ActionBarItemSpinnerArrayAdapter implements SpinnerAdapter {

	private SpinnerItem[] caoItems;
	private Context coContext;
	private int ciItemsLayoutAdapter; // Layout for adapter items. Allows subviews content modifications.
	private int ciIconRes;
	/**
	 * Defaults to 0, so the first item is marked until setCurrentSelection is called.
	 */
	private int ciCurrentSelection; // Current selection
	
	/**
	 * {@link DataSetObserver} to refresh UI widgets
	 */
	protected DataSetObserver coDataObserver;

	public ActionBarItemSpinnerArrayAdapter(Context poContext, int piIconRes, SpinnerItem[] paoItems) {
		coContext = poContext;
		ciIconRes = piIconRes;
		caoItems = paoItems;
		ciItemsLayoutAdapter = R.layout.actionbaritemspinner_defaultitem;
	}

	/*
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return caoItems.length;
	}

	/*
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int piPosition) {
		return caoItems[piPosition];
	}

	/*
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int piPosition) {
		String lSId = caoItems[piPosition].getId();
		// Ids are string hashes, with null mapped to 0. Two different ids can hash to the same
		// value.
		return lSId == null ? 0 : lSId.hashCode();
	}

	/*
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int piPosition) {
		return 0;
	}

	/*
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/*
	 * @see android.widget.Adapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/*
	 * @see android.widget.Adapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	/*
	 * @see
	 * android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver
	 * )
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver poObserver) {
		// Only one observer is kept, and unregistering clears it whatever is passed.
		coDataObserver = poObserver;
	}

	/*
	 * @see
	 * android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver
	 * )
	 */
	@Override
	public void unregisterDataSetObserver(
			DataSetObserver poObserver) {
		coDataObserver = null;
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int piPosition, View poConvertView, ViewGroup poParent) {
		View loView;
		// create a new ImageView for each item referenced by the Adapter
		if (poConvertView == null) {
			ImageView loImageView = new ImageView(coContext);
			loView = loImageView;
			loImageView.setImageResource(ciIconRes);
			loImageView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			loImageView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			loView = poConvertView;
		}
		return loView;
	}

	/**
	 * Set the layout for drop down items. Widget that are tested in the code are :
	 * - R.id.text : this one is mandatory
	 * - R.id.selection : this one is optional.
	 * 
	 * @param piRes
	 *            layout resource id of the drop down items
	 */
	public void setItemsLayout(int piRes){
		ciItemsLayoutAdapter =  piRes;
	}
	
	/**
	 * Set the current selection value. Only used if there is a related widget in the layout.
	 * @param piCurrentSelection
	 *            position of the current selection
	 */
	public void setCurrentSelection(int piCurrentSelection){
		ciCurrentSelection = piCurrentSelection;
	}
	
	/*
	 * @see
	 * android.widget.SpinnerAdapter#getDropDownView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int piPosition, View poConvertView,
			ViewGroup poParent) {
		View loView;

		if (poConvertView == null) {
			// Generate the item view.
			LayoutInflater loInflater = (LayoutInflater) coContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the layout root's XML layout params are not applied.
			loView = loInflater.inflate(ciItemsLayoutAdapter, null);
		} else {
			loView = poConvertView;
		}
		
		// Bind the text of the item
		TextView loTextView = (TextView) loView.findViewById(R.id.text);
		loTextView.setText(getItem(piPosition).toString());
		
		// Bind the icon to change the aspect in case of the current selection.
		ImageView loImageView = (ImageView) loView.findViewById(R.id.selection);
		// The marker is optional. INVISIBLE rather than GONE keeps its space, so the texts stay
		// aligned.
		if(loImageView!=null){
			loImageView.setVisibility((ciCurrentSelection == piPosition)?View.VISIBLE:View.INVISIBLE);
		}
		return loView;
	}

}
