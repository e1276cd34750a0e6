/*
 * Adds a navigation entry for a record to the newer menu. The location is cSTarget itself, or,
 * with a "field:" prefix, the value of that record field. The base class's getNavigationIntent
 * turns the location into an intent. No item is added when the location or the intent is null.
 * Otherwise the item gets an icon sized by density and starts the intent when clicked.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.util.Toolkit;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NavigationActionV11 extends BaseNavigationAction implements IActionBarAction {

	@Override
	public void setupActionMenuItem(final Context poContext, final Menu poMenu, final int piOrder, final RemoteRecord poRecord) {
		final String lSLocation;
		// cSTarget must be non-null here. "field:" is six characters long, so "field:address"
		// reads field "address".
		if (cSTarget.startsWith("field:")) {
			lSLocation = poRecord.getFieldValue(cSTarget.substring(6));
		} else {
			lSLocation = cSTarget;
		}
		if (lSLocation == null) {
			return;
		}
		// Nor does a location that no installed application navigates to.
		final Intent loNavigationIntent = getNavigationIntent(poContext, lSLocation);
		if (loNavigationIntent == null) {
			return;
		}

		// A fixed resource id is used, so each setup replaces the earlier navigation entry instead
		// of adding another.
		poMenu.removeItem(R.id.actionid_navigation);
		final MenuItem loActionItem = poMenu.add(0, R.id.actionid_navigation, Menu.CATEGORY_CONTAINER | piOrder, R.string.action_navigation);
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
		loActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
		loActionItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final MenuItem poItem) {
				// Uses the intent built at setup, not the field's current value.
				poContext.startActivity(loNavigationIntent);
				// True marks the click as handled.
				return true;
			}

		});
	}

	public static final Creator<NavigationActionV11> CREATOR = new Creator<NavigationActionV11>() {

		@Override
		public NavigationActionV11[] newArray(final int piSize) {
			return new NavigationActionV11[piSize];
		}

		@Override
		public NavigationActionV11 createFromParcel(final Parcel poParcel) {
			return new NavigationActionV11(poParcel);
		}

	};

	public NavigationActionV11() {
		super();
	}

	protected NavigationActionV11(final Parcel poParcel) {
		super(poParcel);
	}

}
