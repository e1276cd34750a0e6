/*
 * Builds cache and storage roots by hand from the external storage directory, for use through
 * IStorageManager. getCacheRoot falls back to the app's internal cache directory whenever external
 * storage is not mounted.
 */
package net.soltebex.android.util.storage;

import android.os.Environment;

import java.io.File;

import net.soltebex.android.app.DiaappApplication;

public class API1StorageManager implements IStorageManager{

	@Override
	public File getCacheRoot() {

		File liCache;
		if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
		{            
			// The app's external cache folder under external storage. With package p, this
			// gives <external root>/Android/data/p/cache.
			liCache=
				new File( Environment.getExternalStorageDirectory() , new StringBuilder( "Android/data" )
				.append( '/' ).append(DiaappApplication.getInstance().getPackageName()).append( "/cache" ).toString() );									
		}else{
			// Any state other than mounted, including mounted read-only, ends up here.
			liCache= 	DiaappApplication.getInstance().getCacheDir();
		}
		return liCache;
	}

	@Override
	public File getStorageRoot(EStandardStorageDir pEType) {
		return new File( Environment.getExternalStorageDirectory(), pEType.getDirectory() );
	}
	
	
}
