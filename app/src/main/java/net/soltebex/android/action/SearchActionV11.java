/*
 * Adds a collapsible search view to the menu for a record. The view is given
 * SearchResultActivity's searchable info and starts iconified. Submitting a query starts that
 * activity with ACTION_SEARCH, the query text and the app data that getAppSearchData builds for
 * the record. The menu item gets an icon sized by density and shows as an action when there is
 * room, expanding into the search view.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import net.soltebex.android.app.SearchResultActivity;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.util.Toolkit;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchActionV11 extends BaseSearchAction implements IActionBarAction {

	@Override
	public void setupActionMenuItem(final Context poContext, final Menu poMenu, final int piOrder, final RemoteRecord poRecord) {
		// SEARCH
		final SearchManager loSearchManager = (SearchManager) poContext.getSystemService(Context.SEARCH_SERVICE);
		final SearchView loSearchView = new SearchView(poContext);
		loSearchView.setSearchableInfo(loSearchManager.getSearchableInfo(new ComponentName(poContext, SearchResultActivity.class)));
		loSearchView.setIconifiedByDefault(true);
		// The query goes to SearchResultActivity with the record and its filtered field as app data.
		loSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(final String pSQuery) {
				poContext.startActivity(new Intent(Intent.ACTION_SEARCH, null, poContext, SearchResultActivity.class)
						.putExtra(SearchManager.QUERY, pSQuery).putExtra(SearchManager.APP_DATA, getAppSearchData(poRecord)));
				// True tells the SearchView that this listener handled the submission, so its
				// default action does not also run.
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String pSText) {
				// False leaves text changes to the search view's default handling.
				return false;
			}

		});

		// A fixed resource id is used, so each setup replaces the earlier search item.
		poMenu.removeItem(R.id.actionid_search);
		final MenuItem loActionItem = poMenu.add(0, R.id.actionid_search, Menu.CATEGORY_CONTAINER | piOrder, R.string.action_search);
		final int liSize;
		// Icon sizes are 36dip at high density, 24 at medium, 18 at low and 48 otherwise.
		switch (Toolkit.getDensity()) {
		case DisplayMetrics.DENSITY_HIGH:
			liSize = Toolkit.getDipToPixels(36);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			liSize = Toolkit.getDipToPixels(24);
			break;
		case DisplayMetrics.DENSITY_LOW:
			liSize = Toolkit.getDipToPixels(18);
			break;
		default:
			liSize = Toolkit.getDipToPixels(48);
			break;
		}
		loadDrawableInActionMenuItem(poRecord.getId().hashCode(), loActionItem, liSize, liSize);
		// COLLAPSE_ACTION_VIEW shows the item as an icon that expands into the search view set on
		// the next line.
		loActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		loActionItem.setActionView(loSearchView);
	}

	public static final Creator<SearchActionV11> CREATOR = new Creator<SearchActionV11>() {

		@Override
		public SearchActionV11[] newArray(final int piSize) {
			return new SearchActionV11[piSize];
		}

		@Override
		public SearchActionV11 createFromParcel(final Parcel poParcel) {
			return new SearchActionV11(poParcel);
		}

	};

	public SearchActionV11() {
		super();
	}

	protected SearchActionV11(final Parcel poParcel) {
		super(poParcel);
	}

}
