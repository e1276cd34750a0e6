/*
 * Registers, on the custom ActionBar view, an action that opens the detail screen of the record
 * getTarget resolves. The action is always registered under the current record's id hash, and it
 * is shown only when a target exists. In that case this action's id is set to the target URI's
 * hash and a click shows the target with getLayoutId.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.text.ParseException;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.LayoutToolkit;
import net.soltebex.android.util.Log;
import net.soltebex.android.view.ActionBar;

@TargetApi(Build.VERSION_CODES.DONUT)
/**
 * Action to launch details activity on other record. 
 * The provided target can be a constant URI or a field that contains an URI.
 * Syntax is <b>field:&lt;Field Name></b>
 */
public class ShowRecordActionV4 
extends BaseShowRecordAction
implements IViewGroupAction {

	public static final Parcelable.Creator<ShowRecordActionV4> CREATOR = new Parcelable.Creator<ShowRecordActionV4>() {

		public ShowRecordActionV4 createFromParcel(Parcel poParcel) {
			return new ShowRecordActionV4(poParcel);
		}

		public ShowRecordActionV4[] newArray(int piSize) {
			return new ShowRecordActionV4[piSize];
		}
	};

	public ShowRecordActionV4() {
	}

	protected ShowRecordActionV4(Parcel poParcel) {
		super(poParcel);
	}

	public void setupActionView(
			ActionBar poActionBar,
			final Activity poActivity, 
			RemoteRecord poRecord) {

		try {
			// Configure action item
			final IIdentifier loTarget = getTarget(poRecord);
			View.OnClickListener loListener = null;
			if(loTarget != null) {
				// setId runs only when a target exists, so with no target the id keeps whatever
				// value it had before.
				setId(loTarget.toURI().hashCode());
				loListener = new View.OnClickListener() {
					public void onClick(View poIconView) {
						LayoutToolkit.showRecord(poActivity, loTarget, getLayoutId());
					}
				};
			}
			// On a ParseException this call is skipped, so the bar gets no registration for this
			// record at all.
			poActionBar.registerAction(poRecord.getId().hashCode(), this, loTarget != null, loListener);
		} catch (ParseException leParse) {
			// An unparsable target is only logged together with cSTarget, and no exception reaches
			// the caller.
			Log.e( 
					"DiaAppLib", //$NON-NLS-1$
					"Invalid show record action target : "+cSTarget,//$NON-NLS-1$
					leParse);
		}
	}

}
