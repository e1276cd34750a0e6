/*
 * Routes sensor listeners to one orientation tracker and one location tracker, each created lazily
 * on the first registration and returned to the caller. Activity pause and resume are forwarded to
 * whichever trackers exist. Unregistering drops a tracker once it reports no listeners left, and
 * onDestroy closes and drops only the location tracker.
 */
package net.soltebex.android.sensor;

/**
 * @see ISensorsAwareActivity
 * 
 */
public class FilteredSensorsManager implements ISensorsAwareActivity
{
	private LocationTracker coLocationTracker;
	private OrientationTracker coOrientationTracker;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.soltebex.android.sensor.ISensorsAwareActivity#registerListener(net
	 * .soltebex.android.sensor.IFilteredSensorListener)
	 */
	public ISensorTracker registerListener(IFilteredSensorListener poListener)
	{
		// A listener implementing both interfaces goes only to the orientation tracker, because
		// that check comes first.
		if (poListener instanceof IFilteredOrientationListener)
		{
			return registerListener((IFilteredOrientationListener) poListener);
		}
		else if (poListener instanceof IFilteredLocationListener)
		{
			return registerListener((IFilteredLocationListener) poListener);
		}
		// Any other listener type gets no tracker, and the caller receives null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.soltebex.android.sensor.ISensorsAwareActivity#unregisterListener(net
	 * .soltebex.android.sensor.IFilteredSensorListener)
	 */
	public void unregisterListener(IFilteredSensorListener poListener)
	{
		if (poListener instanceof IFilteredOrientationListener)
		{
			unregisterListener((IFilteredOrientationListener) poListener);
		}
		else if (poListener instanceof IFilteredLocationListener)
		{
			unregisterListener((IFilteredLocationListener) poListener);
		}
	}

	public ISensorTracker registerListener(IFilteredOrientationListener poListener)
	{
		// Both listener kinds share one tracker instance per kind, so all orientation listeners
		// are served by the same OrientationTracker.
		if (coOrientationTracker == null)
		{
			coOrientationTracker = new OrientationTracker();
		}
		coOrientationTracker.addListener(poListener);
		return coOrientationTracker;
	}

	public void unregisterListener(IFilteredOrientationListener poListener)
	{
		if (coOrientationTracker != null)
		{
			coOrientationTracker.removeListener(poListener);
			// Once the tracker is dropped, the next registerListener call builds a fresh tracker
			// instead of reusing this one.
			if (coOrientationTracker.isDisabled())
				coOrientationTracker = null;
		}
	}

	public ISensorTracker registerListener(IFilteredLocationListener poListener)
	{
		if (coLocationTracker == null)
		{
			coLocationTracker = new LocationTracker();
		}
		coLocationTracker.addListener(poListener);
		return coLocationTracker;
	}

	public void unregisterListener(IFilteredLocationListener poListener)
	{
		if (coLocationTracker != null)
		{
			coLocationTracker.removeListener(poListener);
			if (coLocationTracker.isDisabled())
				coLocationTracker = null;
		}
	}

	/**
	 * Each tracker is given its own chance to pause, so a location listener allowed in the
	 * background can keep receiving updates.
	 */
	public void onPause()
	{
		if (coOrientationTracker != null)
			coOrientationTracker.suspend();
		if (coLocationTracker != null)
			coLocationTracker.suspend();
	}

	public void onResume()
	{
		if (coOrientationTracker != null)
			coOrientationTracker.resume();
		if (coLocationTracker != null)
			coLocationTracker.resume();
	}

	/**
	 * The orientation tracker is left untouched here; only the location tracker is closed and its
	 * reference cleared.
	 */
	public void onDestroy()
	{
		if (coLocationTracker != null)
		{
			coLocationTracker.close();
			coLocationTracker = null;
		}
	}
}
