package net.soltebex.android.util;

import android.graphics.drawable.BitmapDrawable;

/**
 * The interface between the {@link ImageLoader} and the UI components underneath.
 * <p>
 * Typically the implementing class will be the view that will display the image. Additionally, views can emulate Adapter views to risk recycling.
 * Specific support must be added for such situations.
 * </p>
 * 
 */
public interface IImageLoaderListener {

	/**
	 * Display callbacks from ImageLoader: a ready drawable, a cache entry, or the placeholder. The
	 * loader decides which one to call.
	 */
	void displayBitmapDrawable(BitmapDrawable poDrawable);

	void displayBitmapDrawableCacheEntry(ImageLoader.BitmapDrawableCacheEntry poBitmapCacheEntry);

	void displayPlaceHolder();

	/**
	 * @return dirty control ID associated
	 */
	int getDirtyControl();
	
	/**
	 * Sets the dirty control.
	 * 
	 * @param piDirtyControl the new dirty control for the listener
	 */
	void setDirtyControl(int piDirtyControl);

	/**
	 * Starts the loading indication.
	 */
	void startLoading();

}
