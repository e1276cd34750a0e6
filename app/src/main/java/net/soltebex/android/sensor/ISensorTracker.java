package net.soltebex.android.sensor;

/**
 * Marker for all allowed sensor tracker in sensor manager
 * 
 * @see {@link FilteredSensorsManager}
 * 
 */
public interface ISensorTracker
{
}
