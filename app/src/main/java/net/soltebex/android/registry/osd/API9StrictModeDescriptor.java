/*
 * Strict-mode descriptor variant named GINGERBREAD, whose minimum Android version is API level 9.
 */
package net.soltebex.android.registry.osd;

import android.os.Build;

public class API9StrictModeDescriptor extends StrictModeDescriptor
{
	@Override
	public String getName()
	{
		return "GINGERBREAD";
	}

	@Override
	public int getMinAndroidVersion()
	{
		return Build.VERSION_CODES.GINGERBREAD;
	}
}
