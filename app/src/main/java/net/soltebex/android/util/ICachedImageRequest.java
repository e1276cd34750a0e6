package net.soltebex.android.util;

import android.graphics.Bitmap;

import net.soltebex.android.entities.id.IIdentifier;

/**
 * Image request to cache.
 * 
 */
public interface ICachedImageRequest {

	/**
	 * @return the image identifier
	 */
	IIdentifier getIdentifier();

	/**
	 * @param poBitmap bitmap to be cached
	 */
	void setBitmap(Bitmap poBitmap);

	
	/**
	 * @return requested image width
	 */
	float getWidth();

	/**
	 * @return requested image height
	 */
	float getHeight();

	/**
	 * @return <code>true</code> if specific memory caching to be used, <code>false</code> otherwise
	 */
	boolean isMemoryCacheable();

}
