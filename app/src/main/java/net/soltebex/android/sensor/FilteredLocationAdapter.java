/*
 * Default tuning for a filtered location listener, so subclasses override only what they need: 200
 * m accuracy slack, 100 m poll distance, a 5000 ms poll delay, a 30000 ms fix lifetime, and both
 * network and GPS providers.
 */
package net.soltebex.android.sensor;

import net.soltebex.android.sensor.LocationTracker.LocationTrackerContext;

public abstract class FilteredLocationAdapter implements IFilteredLocationListener
{

	public float getMaxDeltaAccuracy(LocationTrackerContext poTracker)
	{
		return 200.0f;
	}

	public float getPollDistance(LocationTrackerContext poTracker)
	{
		return 100.0f;
	}

	public long getPollTimeDelay(LocationTrackerContext poTracker)
	{
		return 5000;
	}

	public long getLocationLifeTimeDelay(LocationTrackerContext poTracker)
	{
		return 30000;
	}

	public int getProviders(LocationTrackerContext poTracker)
	{
		// Bits 1 and 2 give mask 3, which the tracker ORs with the masks of the other listeners.
		return LocationTracker.PROVIDER_NETWORK | LocationTracker.PROVIDER_GPS;
	}

}
