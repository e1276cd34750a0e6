package net.soltebex.android.sensor;

/**
 * Interface for {@link Activity} that needs to have a sensor manager. An
 * activity that implement this interface can then implements
 * {@link #onCreate(Bundle)}, {@link #onPause()}, {@link #onResume()} and
 * {@link #onDestroy()} and get source callbacks.
 * 
 */
public interface ISensorsAwareActivity
{
	/**
	 * Register a sensor listener to the listened activity. Started activity
	 * will be transferred, since the activity is paused and that listener is
	 * not interested in new sensor values, sensor manager will also pause
	 * sensors immediately.
	 * 
	 * @param poListener
	 *            can be any of filtered sensor listener
	 */
	public ISensorTracker registerListener(IFilteredSensorListener poListener);

	/**
	 * Unregister a sensor listener to the listened activity. If it was the last
	 * one, sensor manager will be destroyed release any sensors and ui stuffs
	 * 
	 * @param poListener
	 */
	public void unregisterListener(IFilteredSensorListener poListener);
}
