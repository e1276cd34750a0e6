package net.soltebex.android.ads;

import android.app.Activity;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;

import net.soltebex.android.entities.AdSubRemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;

/**
 * Interface for specific ad display.
 */
public interface IAdImpl extends Parcelable {

	/**
	 * Create a new view for the current ad
	 */
	public View createView(
			Activity poActivity,
			ViewStub poContainer, 
			IIdentifier poId, 
			AdSubRemoteRecord poRecord,
			View.OnClickListener poDismissListener);
	
	/**
	 * (Re-)configure a view for the current ad
	 */
	public void configureView(
			Activity poActivity,
			View poAdContainer, 
			IIdentifier poId,
			AdSubRemoteRecord poRecord, 
			Point piViewSize);
}
