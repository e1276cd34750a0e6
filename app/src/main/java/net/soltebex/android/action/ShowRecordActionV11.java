/*
 * Adds a menu item that opens the detail screen of another record, the one getTarget resolves from
 * the current record. The hash of the target URI serves as both this action's id and the menu item
 * id, so setting up the same target again replaces its item instead of adding a second one. The
 * title falls back to a string resource, and the icon is sized by density.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import java.text.ParseException;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.LayoutToolkit;
import net.soltebex.android.util.Toolkit;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
/**
 * Action to launch details activity on other record. 
 * The provided target can be a constant URI or a field that contains an URI.
 * Syntax is <b>field:&lt;Field Name></b>
 */
public class ShowRecordActionV11
extends BaseShowRecordAction 
implements IActionBarAction {

	public static final Parcelable.Creator<ShowRecordActionV11> CREATOR = new Parcelable.Creator<ShowRecordActionV11>() {

		public ShowRecordActionV11 createFromParcel(Parcel poParcel) {
			return new ShowRecordActionV11(poParcel);
		}

		public ShowRecordActionV11[] newArray(int piSize) {
			return new ShowRecordActionV11[piSize];
		}
	};

	public ShowRecordActionV11() {
	}

	protected ShowRecordActionV11(Parcel poParcel) {
		super(poParcel);
	}

	public void setupActionMenuItem(
			final Context poContext, 
			Menu poMenu,
			int piOrder,
			RemoteRecord poRecord) {

		// A ParseException from getTarget drops out of the method with no item added and nothing
		// logged.
		try {
			final IIdentifier loTarget = getTarget(poRecord);
			// A null target adds no item.
			if(loTarget == null) {
				return;
			}

			// Configure action item
			int liId = loTarget.toURI().hashCode();
			setId(liId);
			// Removing by the URI hash first means repeated setup for one target never leaves two
			// items.
			poMenu.removeItem(liId);
			String lSTitle = getTitle();
			MenuItem loItem;
			if(lSTitle == null) {
				// Menu.CATEGORY_CONTAINER is 1<<16, so piOrder must stay below 0x10000.
				loItem = poMenu.add(0, liId, piOrder | Menu.CATEGORY_CONTAINER, R.string.action_showrecord);
			} else {
				loItem = poMenu.add(0, liId, piOrder | Menu.CATEGORY_CONTAINER, lSTitle);
			}
			int liIconSize;
			// The icon edge is 36 dip at high density, 24 at medium, 18 at low and 48 otherwise.
			switch(Toolkit.getDensity()) {
			case DisplayMetrics.DENSITY_HIGH : liIconSize = Toolkit.getDipToPixels(36); break;
			case DisplayMetrics.DENSITY_MEDIUM : liIconSize = Toolkit.getDipToPixels(24); break;
			case DisplayMetrics.DENSITY_LOW : liIconSize = Toolkit.getDipToPixels(18); break;
			default : liIconSize = Toolkit.getDipToPixels(48); break;
			}
			// The icon is keyed by the hash of the current record's id, not by the target's id.
			loadDrawableInActionMenuItem(poRecord.getId().hashCode(), loItem, liIconSize, liIconSize);
			loItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			loItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Precondition: poContext must be an Activity, or this cast throws when the
					// item is clicked.
					LayoutToolkit.showRecord((Activity) poContext, loTarget, getLayoutId());
					return true;
				}
			});
		} catch (ParseException leParse) {
			return;
		}
	}

}
