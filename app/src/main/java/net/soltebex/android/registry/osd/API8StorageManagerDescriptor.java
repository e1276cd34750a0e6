/*
 * Storage-manager descriptor variant named FROYO, whose minimum Android version is API level 8.
 */
package net.soltebex.android.registry.osd;

import android.os.Build;

public class API8StorageManagerDescriptor extends StorageManagerDescriptor
{
	@Override
	public String getName()
	{
		return "FROYO";
	}

	@Override
	public int getMinAndroidVersion()
	{
		return Build.VERSION_CODES.FROYO;
	}
}
