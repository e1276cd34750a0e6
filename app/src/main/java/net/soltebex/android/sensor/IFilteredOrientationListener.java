/*
 * Listener contract for orientation updates: it picks a sensor rate and receives azimuth values.
 */
package net.soltebex.android.sensor;

public interface IFilteredOrientationListener extends IFilteredSensorListener
{
	public int getRate();
	public void onOrientationChanged(OrientationTracker poTracker, double pdAzimuth);
}
