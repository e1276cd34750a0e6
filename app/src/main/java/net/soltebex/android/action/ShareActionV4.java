/*
 * Sets up a share action for one record on the custom ActionBar view, not on a menu. The URL comes
 * from cSTarget, either used as is or read from the record field named after a "field:" prefix.
 * The action is registered every time, keyed by the record id's hash, and the visibility flag
 * tells the bar whether to show it.
 */
package net.soltebex.android.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.view.ActionBar;

/**
 * Action to launch a share Intent. 
 * The provided target can be a constant URL or a field that contains an URL.
 * Syntax is <b>field:&lt;Field Name></b>
 */
public class ShareActionV4
extends BaseShareAction
implements IViewGroupAction {

	public static final Parcelable.Creator<ShareActionV4> CREATOR = new Parcelable.Creator<ShareActionV4>() {

		public ShareActionV4 createFromParcel(Parcel poParcel) {
			return new ShareActionV4(poParcel);
		}

		public ShareActionV4[] newArray(int piSize) {
			return new ShareActionV4[piSize];
		}
	};

	public ShareActionV4() {
	}

	protected ShareActionV4(Parcel poParcel) {
		super(poParcel);
	}

	public void setupActionView(ActionBar poActionBar, final Activity poActivity, RemoteRecord poRecord) {
		// Resolve share URL
		String lSShareURL = null;
		if(cSTarget.startsWith("field:")) {//$NON-NLS-1$
			String lSURLFieldName = cSTarget.substring(6);
			// A "field:" target whose field is absent gives a null URL, which makes the action
			// invisible.
			lSShareURL = poRecord.getFieldValue(lSURLFieldName);
		} else {
			lSShareURL = cSTarget;
		}

		// Configure action item
		boolean lbVisible = (lSShareURL != null);
		final String lSSharedURL = lSShareURL;
		// This stays null when the action is hidden, so an invisible action never has a click
		// handler.
		View.OnClickListener loListener = null;
		if(lbVisible) {
			loListener = new View.OnClickListener() {
				public void onClick(View poIconView) {
					poActivity.startActivity(
							Intent.createChooser(
									getSharingIntent(lSSharedURL), 
									cSResAction)
							);
				}
			};
		}
		poActionBar.registerAction(poRecord.getId().hashCode(), this, lbVisible, loListener);
	}

}
