/*
 * Default orientation listener whose sensor rate is SensorManager's UI-level delay.
 */
package net.soltebex.android.sensor;

import android.hardware.SensorManager;

public abstract class FilteredOrientationAdapter implements IFilteredOrientationListener
{
	public int getRate() {
		return SensorManager.SENSOR_DELAY_UI;
	}
}
