/*
 * Strict-mode descriptor variant named HONEYCOMB, whose minimum Android version is API level 11.
 */
package net.soltebex.android.registry.osd;

import android.os.Build;

public class API11StrictModeDescriptor extends StrictModeDescriptor
{
	@Override
	public String getName()
	{
		return "HONEYCOMB";
	}

	@Override
	public int getMinAndroidVersion()
	{
		return Build.VERSION_CODES.HONEYCOMB;
	}
}
