/*
 * Finds cache and storage roots through the platform's Context and Environment lookups, not
 * hand-built paths.
 */
package net.soltebex.android.util.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import net.soltebex.android.app.DiaappApplication;

public class API8StorageManager implements IStorageManager{

	@Override
	public File getCacheRoot() {
		
		Context 	loContext=DiaappApplication.getInstance().getApplicationContext();	
		File liCache= loContext.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used instead.
		if ( null== liCache )
		{
			liCache= loContext.getCacheDir();
		}
			
		return liCache;
	}

	@Override
	public File getStorageRoot(EStandardStorageDir pEType) {
		return Environment.getExternalStoragePublicDirectory(pEType.getDirectory());
	}
	
	
}
