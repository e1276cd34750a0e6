package net.soltebex.android.util.storage;

import android.os.Environment;

import java.io.File;

import net.soltebex.android.app.DiaappApplication;

public class API1StorageManager implements IStorageManager{

	@Override
	public File getCacheRoot() {

		File liCache;
		// When external storage is mounted, the cache goes under its root. Otherwise the app's
		// internal cache directory is used.
		if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
		{            
			// The data directory path is used as a relative path under external storage. With a
			// data directory of /data and package p, this gives <external root>/data/p/cache.
			liCache=
				new File( Environment.getExternalStorageDirectory() , new StringBuilder( Environment.getDataDirectory().getAbsolutePath() )
				.append( '/' ).append(DiaappApplication.getInstance().getPackageName()).append( "/cache" ).toString() );									
		}else{
			liCache= 	DiaappApplication.getInstance().getCacheDir();
		}
		return liCache;
	}

	@Override
	public File getStorageRoot(EStandardStorageDir pEType) {
		// The folder name is appended to the external storage root, whatever the mount state is.
		return new File( Environment.getExternalStorageDirectory(), pEType.getDirectory() );
	}
	
	
}
