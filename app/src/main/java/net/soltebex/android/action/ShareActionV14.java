/*
 * Adds a share item to an options menu for one record, with the URL taken from cSTarget as a
 * constant or from a record field named after a "field:" prefix. A null URL adds nothing. Instead
 * of a click listener, the item gets a PatchedShareActionProvider that holds the share intent.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.util.Toolkit;
import net.soltebex.android.view.PatchedShareActionProvider;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
/**
 * Share action implementation for API level 14
 *
 */
public class ShareActionV14 extends BaseShareAction implements IActionBarAction {

	public static final Parcelable.Creator<ShareActionV14> CREATOR = new Parcelable.Creator<ShareActionV14>() {

		public ShareActionV14 createFromParcel(Parcel poParcel) {
			return new ShareActionV14(poParcel);
		}

		public ShareActionV14[] newArray(int piSize) {
			return new ShareActionV14[piSize];
		}
	};

	public ShareActionV14() {
	}

	protected ShareActionV14(Parcel poParcel) {
		super(poParcel);
	}

	public void setupActionMenuItem(
			final Context poContext, 
			Menu poMenu, 
			int piOrder, 
			RemoteRecord poRecord) {

		// Resolve share URL
		String lSShareURL = null;
		if(cSTarget.startsWith("field:")) {//$NON-NLS-1$
			// "field:url" gives the field name "url", because substring(6) skips the whole prefix.
			String lSURLFieldName = cSTarget.substring(6);
			lSShareURL = poRecord.getFieldValue(lSURLFieldName);
		} else {
			lSShareURL = cSTarget;
		}
		// Returning here leaves any share item from an earlier call in the menu.
		if(lSShareURL == null) {
			return;
		}

		// Configure action item
		poMenu.removeItem(R.id.actionid_share);
		// Removing first keeps a single share item. Menu.CATEGORY_CONTAINER is 1<<16, so piOrder
		// must stay below 0x10000.
		MenuItem loItem = poMenu.add(0, R.id.actionid_share, piOrder | Menu.CATEGORY_CONTAINER, R.string.action_share);
		int liIconSize;
		// The density decides the icon edge passed to Toolkit.getDipToPixels: 36 for high, 24 for
		// medium, 18 for low, and 48 for any other density.
		switch(Toolkit.getDensity()) {
		case DisplayMetrics.DENSITY_HIGH : liIconSize = Toolkit.getDipToPixels(36); break;
		case DisplayMetrics.DENSITY_MEDIUM : liIconSize = Toolkit.getDipToPixels(24); break;
		case DisplayMetrics.DENSITY_LOW : liIconSize = Toolkit.getDipToPixels(18); break;
		default : liIconSize = Toolkit.getDipToPixels(48); break;
		}
		loadDrawableInActionMenuItem(poRecord.getId().hashCode(), loItem, liIconSize, liIconSize);
		loItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// The intent is built once, here, so the shared URL stays fixed until this method runs
		// again for a new record.
		ShareActionProvider loProvider = new PatchedShareActionProvider(poContext, cSResAction);
		loProvider.setShareIntent(getSharingIntent(lSShareURL));
		// With a provider attached, the provider handles the share, so no click listener is set.
		loItem.setActionProvider(loProvider);
	}

}
