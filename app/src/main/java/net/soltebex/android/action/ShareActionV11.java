/*
 * Adds a share item to an options menu for one record. The URL comes from cSTarget, either used as
 * is or, after a "field:" prefix, read from that record field. When the URL is null no item is
 * added. Otherwise any earlier share item is replaced, its icon is sized by screen density, and a
 * click opens a system chooser around getSharingIntent.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.util.Toolkit;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
/**
 * Share action implementation for API level 11
 *
 */
public class ShareActionV11 extends BaseShareAction implements IActionBarAction {

	public static final Parcelable.Creator<ShareActionV11> CREATOR = new Parcelable.Creator<ShareActionV11>() {

		public ShareActionV11 createFromParcel(Parcel poParcel) {
			return new ShareActionV11(poParcel);
		}

		public ShareActionV11[] newArray(int piSize) {
			return new ShareActionV11[piSize];
		}
	};

	public ShareActionV11() {
	}

	protected ShareActionV11(Parcel poParcel) {
		super(poParcel);
	}

	public void setupActionMenuItem(
			final Context poContext, 
			Menu poMenu, 
			int piOrder, 
			RemoteRecord poRecord) {

		// Resolve share URL
		String lSShareURL = null;
		// With cSTarget "field:link", substring(6) drops the six-character prefix, so the record's
		// "link" field supplies the URL.
		if(cSTarget.startsWith("field:")) {//$NON-NLS-1$
			String lSURLFieldName = cSTarget.substring(6);
			lSShareURL = poRecord.getFieldValue(lSURLFieldName);
		} else {
			lSShareURL = cSTarget;
		}
		// The early return comes before removeItem, so an unresolved URL leaves any share item
		// already in the menu untouched.
		if(lSShareURL == null) {
			return;
		}

		// Configure action item
		poMenu.removeItem(R.id.actionid_share);
		// This final copy is what the anonymous click listener reads.
		final String lSSharedURL = lSShareURL;
		// Menu.CATEGORY_CONTAINER is 1<<16, so piOrder must stay below 0x10000; order 3 becomes
		// 0x10003.
		MenuItem loItem = poMenu.add(0, R.id.actionid_share, piOrder | Menu.CATEGORY_CONTAINER, R.string.action_share);
		int liIconSize;
		// Icon edge in dip by density: 36 for high, 24 for medium, 18 for low. Any other density,
		// extra-high included, takes 48. The same size is used for width and height.
		switch(Toolkit.getDensity()) {
		case DisplayMetrics.DENSITY_HIGH : liIconSize = Toolkit.getDipToPixels(36); break;
		case DisplayMetrics.DENSITY_MEDIUM : liIconSize = Toolkit.getDipToPixels(24); break;
		case DisplayMetrics.DENSITY_LOW : liIconSize = Toolkit.getDipToPixels(18); break;
		default : liIconSize = Toolkit.getDipToPixels(48); break;
		}
		loadDrawableInActionMenuItem(poRecord.getId().hashCode(), loItem, liIconSize, liIconSize);
		loItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		loItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				poContext.startActivity(
						Intent.createChooser(
								getSharingIntent(lSSharedURL), 
								cSResAction)
				);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

}
