package net.soltebex.android.view;

import android.content.Context;

import java.util.HashMap;

public class ArrayMultipleSpinnerAdapter extends AbsMultipleSpinnerAdapter{

	
	/**
	 * Items for the adapter, stored both by position and by id
	 */
	private final HashMap<Object, StatedSpinnerItem> coItems;

	/**
	 * Constructor
	 * 
	 * @param poContext
	 *            current context
	 * @param paSItemIds
	 *            ids of items
	 * @param paSItemLabels
	 *            labels of items
	 * @param pabStates
	 *            state of each items
	 */
	public ArrayMultipleSpinnerAdapter(Context poContext, String[] paSItemIds, String[] paSItemLabels,
			boolean[] pabStates) {
		super(poContext);
		// paSItemIds must be non-null. Labels may be null, giving items null labels; otherwise
		// their length must match.
		if(paSItemLabels == null || paSItemIds.length == paSItemLabels.length )
		{
			if ( pabStates == null ) {
				coItems = new HashMap<Object, StatedSpinnerItem>( paSItemIds.length * 2 );
				StatedSpinnerItem loItemTemp;
				for ( int i = paSItemIds.length; i-- > 0; ) {
					loItemTemp = new StatedSpinnerItem( paSItemIds[ i ], paSItemLabels==null?null:paSItemLabels[i], false );
					coItems.put( i, loItemTemp );
					// Duplicate ids overwrite each other. For ids {"a","a"} the map holds 3
					// entries and getCount gives 1.
					coItems.put( loItemTemp.getId(), loItemTemp );
				}
			}
			else if ( paSItemIds.length == pabStates.length ) {
													
				coItems = new HashMap<Object, StatedSpinnerItem>( paSItemIds.length * 2 );
				StatedSpinnerItem loItemTemp;
				for ( int i = paSItemIds.length; i-- > 0; ) {
					loItemTemp = new StatedSpinnerItem( paSItemIds[ i ], paSItemLabels==null?null:paSItemLabels[i], pabStates[ i ] );
					coItems.put( i, loItemTemp );
					coItems.put( loItemTemp.getId(), loItemTemp );
				}
			}
			else {

				throw new IllegalArgumentException();
			}
		}else{
			throw new IllegalArgumentException();
		}
		coContext = poContext;
	}



	/**
	 * Retrieve record by its id
	 * 
	 * @param pSId
	 *            record id to match
	 * @return matching item
	 */
	public StatedSpinnerItem getItem(String pSId) {
		return coItems.get(pSId);
	}
	
	public String getItemStringId(int piPosition){
		// Returns null for positions outside the list.
		StatedSpinnerItem loItem = coItems.get(piPosition);
		return loItem==null ? null : loItem.getId();
	}
	
	/*
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// Relies on there being exactly two map entries per item.
		return coItems.size() / 2;
	}

	@Override
	public StatedSpinnerItem getItem(int piPosition) {
		return coItems.get(piPosition);
	}
	
	

}
