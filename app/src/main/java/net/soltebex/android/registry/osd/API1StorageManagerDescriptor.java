/*
 * Storage-manager descriptor variant named BASE, available from the first Android API level
 * onward.
 */
package net.soltebex.android.registry.osd;

import android.os.Build;

public class API1StorageManagerDescriptor extends StorageManagerDescriptor
{
	@Override
	public String getName()
	{
		return "BASE";
	}

	@Override
	public int getMinAndroidVersion()
	{
		return Build.VERSION_CODES.BASE;
	}
}
