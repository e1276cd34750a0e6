package net.soltebex.android.util;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;

/**
 * Basic google analytics support based on the classic google analytics.
 * <p>
 * This implementation is designed so that if the google analytics keys is empty or null, no library running will happen.
 * </p>
 */
public abstract class GoogleAnalytics {

	/**
	 * Per application singleton instance.
	 */
	private static GoogleAnalytics INSTANCE;

	static {
		// Runs once, on first use of this class, so the application instance must already be
		// available at that point.
		final String lSGAId = DiaappApplication.getInstance().getString(R.string.ga_trackingId);
		// An empty tracking id selects the no-op implementation, and then EasyTracker is never
		// touched.
		if (lSGAId == null || lSGAId.length() == 0) {
			INSTANCE = new DisabledGoogleAnalytics();
		} else {
			// enabled ONLY if a GA Id is provided in the string resources
			INSTANCE = new EnabledGoogleAnalytics();
		}
	}
	
	/**
	 * Application wide singleton accessor.
	 * 
	 * @return the singleton instance of Google Analytics
	 */
	public static GoogleAnalytics getInstance() {
		// The implementation is fixed for the life of the process; a change to the resource takes
		// effect only in a new process.
		return INSTANCE;
	}

	/**
	 * Classic Google Analytics production implementation for analytics.
	 * 
	 * @see com.google.analytics.tracking.android.EasyTracker
	 */
	private static class EnabledGoogleAnalytics extends GoogleAnalytics {

		@Override
		public void autoActivityTrackingStart(Activity poActivity) {
			EasyTracker.getInstance().activityStart(poActivity);
		}
		
		@Override
		public void autoActivityTrackingStop(Activity poActivity) {
			EasyTracker.getInstance().activityStop(poActivity);
		}
		
		@Override
		public void trackView(String pSScreenName) {
			EasyTracker.getTracker().trackView(pSScreenName);
		}
	}

	/**
	 * Noop implementation of Google Analytics where no library is used.
	 * 
	 */
	private static class DisabledGoogleAnalytics extends GoogleAnalytics {

		@Override
		public void autoActivityTrackingStart(Activity poActivity) {
			// nothing
		}
		
		@Override
		public void autoActivityTrackingStop(Activity poActivity) {
			// nothing
		}
		
		@Override
		public void trackView(String pSScreenName) {
			// nothing
		}

	}
	
	/**
	 * @param poActivity the activity for which tracking starts
	 */
	public abstract void autoActivityTrackingStart(Activity poActivity);

	/**
	 * @param poActivity the activity for which tracking stops
	 */
	public abstract void autoActivityTrackingStop(Activity poActivity);

	/**
	 * Fires with specific screen name.
	 * 
	 * @param pSScreenName the screen name to be tracked
	 */
	public abstract void trackView(String pSScreenName);

}
