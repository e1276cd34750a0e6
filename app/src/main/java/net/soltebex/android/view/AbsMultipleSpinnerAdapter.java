package net.soltebex.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Adapter over checkable items that can be looked up by position or by string id. Subclasses
 * supply getCount and both getItem variants.
 */
public abstract class AbsMultipleSpinnerAdapter implements Adapter {
	/**
	 * {@link DataSetObserver} to refresh UI widgets
	 */
	protected DataSetObserver coDataObserver;

	/**
	 * Current {@link Context}
	 */
	protected Context coContext;

	/**
	 * Constructor
	 */
	protected AbsMultipleSpinnerAdapter(Context poContext) {
		super();
		coContext = poContext;
	}

	/**
	 * Retrieve record by its id
	 * 
	 * @param pSId
	 *            record id to match
	 * @return matching item
	 */
	public abstract StatedSpinnerItem getItem(String pSId);

	/**
	 * Retrieve an item's id regarding its position
	 */
	public abstract String getItemStringId(int piPosition);

	@Override
	public View getView(int position, View poConvertView, ViewGroup poParent) {
		return null;
	}

	@Override
	public abstract StatedSpinnerItem getItem(int piPosition);

	/**
	 * Retrieve item id regarding its position
	 */
	@Override
	public long getItemId(int piPosition) {
		return piPosition;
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
		// Only one observer is kept. A new registration replaces the previous one.
		coDataObserver = poObserver;
	}

	/*
	 * @see
	 * android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver
	 * )
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Clears the observer whatever argument is passed.
		coDataObserver = null;
	}

	/**
	 * Retrieve current selected items count
	 * 
	 * @return selected count
	 */
	public int getSelectedCount() {
		int liRet = 0;
		// Walks from the last position to the first. getItem must return non-null for every
		// position below getCount.
		for (int liCount = this.getCount(); liCount-- > 0;) {
			if (getItem(liCount).isChecked()) {
				liRet++;
			}
		}
		return liRet;
	}

	/**
	 * Retrieve first selected item in the list
	 * 
	 * @return selected item
	 */
	public StatedSpinnerItem getFirstSelectedItem() {
		// Returns null when the list is empty or nothing is checked.
		StatedSpinnerItem loRet = null;
		int liCount = this.getCount();
		for (int liIndex = 0; liIndex < liCount; liIndex++) {
			StatedSpinnerItem loCurr = getItem(liIndex);
			if (loCurr.isChecked()) {
				loRet = loCurr;
				break;
			}
		}
		return loRet;
	}
}
