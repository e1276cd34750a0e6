package net.soltebex.android.sensor;

import android.location.Location;

import net.soltebex.android.sensor.LocationTracker.LocationTrackerContext;

public interface IFilteredLocationListener extends IFilteredSensorListener
{
	public int getProviders(LocationTrackerContext poTracker);

	/**
	 * Tell if managed tracker has to be still operative when displaying a new
	 * Activity. If that's so, you may want to handle when and how is done
	 * cleaning inside your update code: e.g.
	 * {@link Context#getApplicationContext()}, onCreate/onDestroy...
	 * 
	 * @return true or false
	 */
	public boolean isBackgroundAllowed(LocationTrackerContext poTracker);

	/**
	 * Provides a way to send updates when App comes from Background with still
	 * good data.
	 * 
	 * @return true if Resume operation is allowed
	 */
	public boolean isResumeAllowed(LocationTrackerContext poTracker);

	/**
	 * These values are read when the listener is added and again whenever another listener is
	 * removed. The tracker keeps the smallest distance and delay and ORs the provider flags.
	 */
	public float getMaxDeltaAccuracy(LocationTrackerContext poTracker);

	public float getPollDistance(LocationTrackerContext poTracker);

	public long getPollTimeDelay(LocationTrackerContext poTracker);

	public long getLocationLifeTimeDelay(LocationTrackerContext poTracker);

	public void onLocationChanged(LocationTrackerContext poTracker, Location poLocation);
}
