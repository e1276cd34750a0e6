/*
 * Navigation button for a record on the older action bar. It resolves the location in the same way
 * as the menu variant and builds the navigation intent once. It registers the action under the
 * record id's hash code. The action is visible, with a listener that starts the intent, only when
 * both the location and the intent exist; otherwise it is hidden with no listener.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.view.View;
import android.view.View.OnClickListener;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.view.ActionBar;

@TargetApi(Build.VERSION_CODES.DONUT)
public class NavigationActionV4 extends BaseNavigationAction implements IViewGroupAction {

	@Override
	public void setupActionView(final ActionBar poActionBar, final Activity poActivity, final RemoteRecord poRecord) {

		final String lSLocation;
		if (cSTarget.startsWith("field:")) {
			lSLocation = poRecord.getFieldValue(cSTarget.substring(6));
		} else {
			lSLocation = cSTarget;
		}
		// Not final, because a null intent below also hides the action.
		boolean lbVisible = lSLocation != null;
		final OnClickListener loClickListener;
		if (lbVisible) {
			final Intent loGoogleNavigationIntent = getNavigationIntent(poActivity, lSLocation);
			if (loGoogleNavigationIntent == null) {
				// Google navigation not available
				loClickListener = null;
				lbVisible = false;
			} else {
				loClickListener = new OnClickListener() {

					@Override
					public void onClick(final View poView) {
						poActivity.startActivity(loGoogleNavigationIntent);
					}

				};
			}
		} else {
			loClickListener = null;
		}
		poActionBar.registerAction(poRecord.getId().hashCode(), this, lbVisible, loClickListener);
	}

	public static final Creator<NavigationActionV4> CREATOR = new Creator<NavigationActionV4>() {

		@Override
		public NavigationActionV4[] newArray(final int piSize) {
			return new NavigationActionV4[piSize];
		}

		@Override
		public NavigationActionV4 createFromParcel(final Parcel poParcel) {
			return new NavigationActionV4(poParcel);
		}

	};

	public NavigationActionV4() {
		super();
	}

	protected NavigationActionV4(final Parcel poParcel) {
		super(poParcel);
	}

}
