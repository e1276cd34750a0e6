/*
 * Registers a search button on the custom action bar for one record. Each click asks the system
 * SearchManager to open its search UI, which sends the query to SearchResultActivity.
 */
package net.soltebex.android.action;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.View.OnClickListener;

import net.soltebex.android.app.SearchResultActivity;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.view.ActionBar;

/**
 * Action bar button that opens the search dialog bound to SearchResultActivity, with the record
 * and its filtered field as app data.
 */
public class SearchActionV4 extends BaseSearchAction implements IViewGroupAction {

	@Override
	public void setupActionView(final ActionBar poActionBar, final Activity poActivity, final RemoteRecord poRecord) {
		// The button is always registered as visible, under the record id's hash, because this
		// action has no condition that hides it.
		poActionBar.registerAction(poRecord.getId().hashCode(), this, true, new OnClickListener() {

			// The null query and the first false open an empty search box. The last false keeps
			// the search within this app.
			@Override
			public void onClick(final View poIconView) {
				((SearchManager) poActivity.getSystemService(Context.SEARCH_SERVICE)).startSearch(null, false,
						new ComponentName(poActivity, SearchResultActivity.class), getAppSearchData(poRecord), false);
			}

		});
	}

	public static final Creator<SearchActionV4> CREATOR = new Creator<SearchActionV4>() {

		@Override
		public SearchActionV4[] newArray(final int piSize) {
			return new SearchActionV4[piSize];
		}

		@Override
		public SearchActionV4 createFromParcel(final Parcel poParcel) {
			return new SearchActionV4(poParcel);
		}

	};

	public SearchActionV4() {
		super();
	}

	/**
	 * Used by CREATOR. This class has no fields of its own, so only the superclass reads from the
	 * parcel.
	 */
	protected SearchActionV4(final Parcel poParcel) {
		super(poParcel);
	}

}
