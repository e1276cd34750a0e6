/*
 * Shows an ad as an image. createView inflates the image layout from a ViewStub and, when the
 * record has a "url" field, makes a click open that URI and then call the dismiss listener.
 * configureView loads the record's "image" field into the view through ImageLoader at natural
 * size. The one held record is the only state kept through parcelling.
 */
package net.soltebex.android.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import net.soltebex.android.diaappadsstandard.R;
import net.soltebex.android.entities.AdSubRemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;

/**
 * Default implementation for ads display
 */
public class ImageAdImpl implements IAdImpl {

	private static final String RECORDFIELD_IMAGE = "image";//$NON-NLS-1$
	private static final String RECORDFIELD_URL = "url";//$NON-NLS-1$
	
	public static final Parcelable.Creator<ImageAdImpl> CREATOR 
			= new Parcelable.Creator<ImageAdImpl>() {

		public ImageAdImpl createFromParcel(Parcel poParcel) {
			return new ImageAdImpl(poParcel);
		}

		public ImageAdImpl[] newArray(int piSize) {
			return new ImageAdImpl[piSize];
		}
	};

	public ImageAdImpl() {
	}

	protected ImageAdImpl(Parcel poBundle) {
		// Reads back the single value writeToParcel writes, using AdSubRemoteRecord's class loader
		// so the parcelable class can be found.
		coRecord = (AdSubRemoteRecord) poBundle.readParcelable(AdSubRemoteRecord.class.getClassLoader());
	}

	private AdSubRemoteRecord coRecord;

	public AdSubRemoteRecord getRecord() {
		return coRecord;
	}

	public void setRecord(AdSubRemoteRecord coRecord) {
		this.coRecord = coRecord;
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel poDest, int piFlags) {
		poDest.writeParcelable(coRecord, piFlags);
	}

	@Override
	public View createView(
			final Activity poActivity, 
			ViewStub poContainer, 
			IIdentifier poId, 
			AdSubRemoteRecord poRecord, 
			final View.OnClickListener poDismissListener) {

		// With NO_ID the inflated view keeps the id its layout gives it rather than taking one
		// from the stub. A ViewStub can be inflated only once, so each stub yields a single ad
		// view.
		poContainer.setInflatedId(ViewStub.NO_ID);
		poContainer.setLayoutResource(R.layout.ad_image);
		View loAdView = poContainer.inflate();
		((ImageView) loAdView).setScaleType(ImageView.ScaleType.FIT_CENTER);
		String lSURL = poRecord.getFieldValue(RECORDFIELD_URL);
		// With no "url" field the view is not made clickable and gets no listener.
		if(lSURL != null) {
			final Uri loURI = Uri.parse(lSURL);
			loAdView.setClickable(true);
			loAdView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View poView) {
					poActivity.startActivity(
							new Intent(Intent.ACTION_VIEW)
							.setData(loURI)
							);
					// The link opens first and the ad is dismissed afterwards. The dismiss
					// listener is optional.
					if(poDismissListener != null) {
						poDismissListener.onClick(poView);
					}
				}
			});
		}
		return loAdView;
	}

	@Override
	public void configureView(Activity poActivity, View poAdContainer, IIdentifier poId, AdSubRemoteRecord poRecord, Point piViewSize) {

		// A null record skips loading, so the view keeps what it already shows.
		if(poRecord != null) {
			String lSImageURI = poRecord.getFieldValue(RECORDFIELD_IMAGE);
			Log.d("DiaAppLib", "Loading image §", lSImageURI);//$NON-NLS-1$
			ImageView loImageView = (ImageView) poAdContainer;
			// The hash of poId is the first argument, and poId itself is passed again as the
			// third. No placeholder is shown while the image loads.
			ImageLoader.getInstance().loadBitmapInImageView(
					poId.hashCode(), 
					lSImageURI, 
					poId, 
					ImageLoader.NATURAL_SIZE, 
					ImageLoader.NATURAL_SIZE, 
					loImageView, 
					ImageLoader.NO_PLACEHOLDER);
		}
	}
}
