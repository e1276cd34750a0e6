package net.soltebex.android.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.View.OnClickListener;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.view.ActionBar;

/**
 * Action bar button that opens a chooser with a sharing intent for a URL taken from the target or
 * a record field.
 */
public class SearchActionV4 extends BaseShareAction implements IViewGroupAction {

	@Override
	public void setupActionView(final ActionBar poActionBar, final Activity poActivity, final RemoteRecord poRecord) {
		final String lSShareURL;
		// cSTarget must be set: it is dereferenced without a null check.
		if (cSTarget.startsWith("field:")) {
			lSShareURL = poRecord.getFieldValue(cSTarget.substring(6));
		} else {
			lSShareURL = cSTarget;
		}
		// Hidden when the field has no value.
		final boolean lbVisible = lSShareURL != null;
		final OnClickListener loClickListener;
		if (lbVisible) {
			loClickListener = new OnClickListener() {

				@Override
				public void onClick(final View poIconView) {
					// cSResAction serves as the chooser title.
					poActivity.startActivity(Intent.createChooser(getSharingIntent(lSShareURL), cSResAction));
				}

			};
		} else {
			loClickListener = null;
		}
		poActionBar.registerAction(poRecord.getId().hashCode(), this, lbVisible, loClickListener);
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

	protected SearchActionV4(final Parcel poParcel) {
		super(poParcel);
	}

}
