/*
 * Captures a GPS position for a form field. getView registers a location listener through the
 * hosting activity and hands the tracker any location already cached in the record's custom data.
 * The listener writes GPS-backed fixes into that same bundle under "formfield.<fieldname>" and
 * shows them as text. commit reads the bundle back and stores "longitude;latitude[;altitude]". The
 * bundle entry is the only state shared by the listener and commit, so commit throws a
 * FormException when none is cached.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaappmap.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.sensor.FilteredLocationAdapter;
import net.soltebex.android.sensor.ISensorsAwareActivity;
import net.soltebex.android.sensor.LocationTracker;
import net.soltebex.android.util.DegMinSec;
import net.soltebex.android.util.Log;

public class GeoCoordFormItem extends BaseFormItem {
	
	/**
	 * Asks for a position every second and may run in the background. After 20 stored GPS fixes it
	 * suspends the tracker, and it then refuses to resume until the last fix is more than a minute
	 * old, at which point the cached position is dropped and counting restarts.
	 */
	private static class GeoEditorLocationListener extends FilteredLocationAdapter {

		private static final long MAX_HOLD_DELAY = 1000L * 60; // 1 minute : once fixed, we keep the position for this duration
		private static final long MAX_FIXES_BEFORE_VALIDATE = 20L; // Number of GPS fixes received before the tracker is suspended
		
		private final TextView coEditor;
		private final RemoteRecord coRecord;
		
		/**
		 * Counts only locations received while the tracker's hasReceivedGPSFixes is true.
		 */
		private int ciGPSFixesCount; // Number of fixes received since initialization
		
		GeoEditorLocationListener(final TextView poEditor, final RemoteRecord poRecord) {
			this.coEditor = poEditor;
			this.coRecord = poRecord;
			this.ciGPSFixesCount = 0;
		}
		
		@Override
		public float getMaxDeltaAccuracy(final LocationTracker.LocationTrackerContext loTracker) {
			return 10f;
		}

		@Override
		public long getLocationLifeTimeDelay(final LocationTracker.LocationTrackerContext loTracker) {
			return 1000L * 1; // We want one position every second
		}

		@Override
		public float getPollDistance(final LocationTracker.LocationTrackerContext loTracker) {
			return 0f;
		}

		@Override
		public long getPollTimeDelay(final LocationTracker.LocationTrackerContext loTracker) {
			return 0L;
		}

		@Override
		public boolean isBackgroundAllowed(final LocationTracker.LocationTrackerContext loTracker) {
			return true;
		}

		@Override
		public boolean isResumeAllowed(final LocationTracker.LocationTrackerContext poTracker) {
			// Three cases. Under 20 fixes, resume. At 20 or more with the last fix older than
			// MAX_HOLD_DELAY, forget the stored location and start over. Otherwise stay suspended.
			// E.g. at 20 fixes, a last fix 30 s ago returns false, while 90 s ago clears the cache
			// and returns true.
			boolean lbCanResume = true; // By default we enter the fix loop

			if (this.ciGPSFixesCount < GeoEditorLocationListener.MAX_FIXES_BEFORE_VALIDATE) {
				Log.d("DiaAppLib", "GPS fix limit not reached => resume allowed");
			} else if (this.ciGPSFixesCount >= GeoEditorLocationListener.MAX_FIXES_BEFORE_VALIDATE
						&& (System.currentTimeMillis() - poTracker.getLastFixTime()) > GeoEditorLocationListener.MAX_HOLD_DELAY) {
				final Bundle loBundle = this.coRecord.getCustomData();

				// With the entry removed, commit throws until a new GPS fix is cached.
				loBundle.remove("formfield." + this.coRecord.getFieldValue("fieldname"));
				this.ciGPSFixesCount = 0;
				poTracker.clearLastLocation();
				Log.d("DiaAppLib", "Last GPS fix invalidated => resume allowed");
			} else {
				Log.d("DiaAppLib", "GPS fix limit reached => resume not allowed");
				lbCanResume = false;
			}
			return lbCanResume;
		}

		@Override
		public void onLocationChanged(final LocationTracker.LocationTrackerContext poTracker, final Location loLocation) {
			Log.d("DiaAppLib", "Location received : §", loLocation);
			final StringBuilder lSText = new StringBuilder();

			lSText.append(DegMinSec.toDMSLatitude(loLocation.getLatitude(), 1)).append(' ')
					.append(DegMinSec.toDMSLongitude(loLocation.getLongitude(), 1));
			// Only GPS-backed locations are cached for commit and turn the text green; others are
			// displayed but not kept.
			if (poTracker.hasReceivedGPSFixes()) {
				this.coRecord.getCustomData().putParcelable("formfield." + this.coRecord.getFieldValue("fieldname"), loLocation);
				this.coEditor.setTextColor(Color.GREEN);
				++this.ciGPSFixesCount;
				if (this.ciGPSFixesCount >= MAX_FIXES_BEFORE_VALIDATE) {
					poTracker.suspend();
				}
			}
			if (loLocation.hasAccuracy()) {
				lSText.append(
						" (" + this.coEditor.getContext().getString(R.string.approximative_pos_with_accuracy, loLocation.getAccuracy())
								+ ")");
			} else {
				lSText.append(" (" + this.coEditor.getContext().getText(R.string.approximative_pos) + ")");
			}
			this.coEditor.setText(lSText);
		}

	}

	@Override
	public View getView(final Context poContext, final FormRemoteRecord poRecord) {
		final View loView = super.getView(poContext, R.layout.form_item_geocoord);
		final TextView loEditor = (TextView) loView.findViewById(R.id.editor);
		
		if (loEditor != null) {
			final GeoEditorLocationListener loListener = new GeoEditorLocationListener(loEditor, poRecord);
			final LocationTracker loTracker = (LocationTracker) ((ISensorsAwareActivity) poContext).registerListener(loListener);
			// A location cached earlier for this record is given to the tracker, so it starts from
			// that position.
			final Location loLocation = poRecord.getCustomData().getParcelable("formfield." + poRecord.getFieldValue("fieldname"));
			
			if (loTracker != null && loLocation != null) {
				loTracker.setLastLocation(loLocation);
			}
		}
		return loView;
	}

	@Override
	public void commit(final View poView, final Map<String, Object> poCommitedValues, final FormRemoteRecord poRecord) throws FormException {
		final TextView loView = (TextView) poView.findViewById(poRecord.getViewId(R.id.editor));
		
		if (loView != null) {
			final String lSFieldName = poRecord.getFieldValue("fieldname");
			// The listener is the only writer of this entry, so null means no GPS-backed fix has
			// been cached yet or the last one was invalidated.
			final Location loLocation = poRecord.getCustomData().getParcelable("formfield." + lSFieldName);
			
			if (loLocation == null) {
				final LocationManager loManager = (LocationManager) DiaappApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
				
				// The message resource distinguishes GPS switched off from GPS on but no fix; the
				// record's title is reported as the field.
				if (! loManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					throw new FormException(poRecord.getFieldValue("title"), R.string.error_formitem_geocoord_gps_disabled, "Cannot lock GPS (GPS disabled)");
				} else {
					throw new FormException(poRecord.getFieldValue("title"), R.string.error_formitem_geocoord_gps_timeout, "Cannot lock GPS");
				}
			}
			// E.g. longitude 2.35, latitude 48.85 and altitude 35.0 give "2.35;48.85;35.0";
			// without altitude the result is "2.35;48.85".
			poCommitedValues.put(lSFieldName, loLocation.getLongitude() + ";" + loLocation.getLatitude()
					+ (loLocation.hasAltitude() ? (";" + loLocation.getAltitude()) : ""));
		}
	}

}
