package net.soltebex.android.sensor;

/**
 * Marker interface for all sensor's listeners that can be registered on an
 * activity
 * 
 * @see ISensorsAwareActivity
 * 
 */
public interface IFilteredSensorListener
{
}
