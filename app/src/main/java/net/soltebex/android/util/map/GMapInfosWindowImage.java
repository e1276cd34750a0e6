package net.soltebex.android.util.map;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;

/**
 * Manage an image to be displayed in a map info window.
 * 
 */
public class GMapInfosWindowImage {

    /**
     * Simply the URI of the image to be displayed.
     */
    private final String cSURI;

    /**
     * The context identifier of the item binded to this image.
     */
    private final IIdentifier coContextId;

    /**
     * The preferred width of the image.
     */
    private final int ciPreferredPxWidth;

    /**
     * The preferred heigth of the image.
     */
    private final int ciPreferredPxHeight;

    /**
     * The place holder to be displayed instead of the real image.
     */
    private int ciPlaceHolder;

    /**
     * The image to be displayed.
     */
    private BitmapDrawable coImage;

    /**
     * Keep the cache entry for it to remain into cache. If 'null', no cache entry is held.
     */
    private ImageLoader.BitmapDrawableCacheEntry coImageCacheEntry;

    /**
     * Constructor with all mandatory parameters.
     * 
     * @param pSURI
     *            URI of the image to be displayed.
     * @param poContextId
     *            the context identifier of the item binded to this image.
     * @param piPreferredPxWidth
     *            the preferred width of the image.
     * @param piPreferredPxHeight
     *            the preferred heigth of the image.
     * @param piPlaceHolder
     *            the place holder to be displayed instead of the real image.
     */
    public GMapInfosWindowImage(String pSURI, IIdentifier poContextId,
        int piPreferredPxWidth, int piPreferredPxHeight, int piPlaceHolder) {
        cSURI = pSURI;
        coContextId = poContextId;
        ciPreferredPxWidth = piPreferredPxWidth;
        ciPreferredPxHeight = piPreferredPxHeight;
        // A placeholder of -1 means none. The view is then left untouched until an image arrives.
        ciPlaceHolder = piPlaceHolder;
        coImage = null;
    }

    /**
     * @return the preferred width of the image.
     */
    public int getPreferredWidth() {
        return ciPreferredPxWidth;
    }

    /**
     * @return The preferred heigth of the image.
     */
    public int getPreferredHeight() {
        return ciPreferredPxHeight;
    }

    /**
     * @return simply the URI of the image to be displayed.
     */
    public String getURI() {
        return cSURI;
    }

    /**
     * @return the context identifier of the item binded to this image.
     */
    public IIdentifier getContextId() {
        return coContextId;
    }

    /**
     * When the image has been loaded, keep it and release any cache entry.
     * 
     * @param poImage
     *            loaded image
     */
    public void setImage(BitmapDrawable poImage) {
        // Only one image source is held at a time. Taking a direct drawable detaches any held
        // cache entry so the cache is free to evict it.
        coImage = poImage;
        if (coImageCacheEntry != null) {
            coImageCacheEntry.detach();
            coImageCacheEntry = null;
        }
        Log.d("DiaAppLib", "Image loaded : §", cSURI);
    }

    /**
     * When the image has been loaded.
     * 
     * @param poImage
     *            loaded image bind to the cache entry
     */
    public void setImage(ImageLoader.BitmapDrawableCacheEntry poImage) {
        // Holding the entry keeps its bitmap in the cache. coImage is cleared so setupView reads
        // from the entry instead.
        coImageCacheEntry = poImage;
        coImage = null;
        Log.d("DiaAppLib", "Image loaded : §", cSURI);
    }

    /**
     * Free all resources.
     */
    public void recycle() {
        // After recycling, setupView falls back to the placeholder, or leaves the view unchanged
        // when there is none.
        Log.d("DiaAppLib", "Recycling image §", cSURI);
        if (coImageCacheEntry != null) {
            coImageCacheEntry.detach();
            coImageCacheEntry = null;
        }
        coImage = null;
    }

    /**
     * Displays the image into the defined {@link ImageView}.
     * 
     * @param poView
     *            where to put the image
     */
    public void setupView(ImageView poView) {
        // Priority: direct drawable, then the cache entry's drawable, then the placeholder.
        if (coImage == null) {
            if (coImageCacheEntry == null) {
                if (ciPlaceHolder != -1) {
                    poView.setImageResource(ciPlaceHolder);
                }
            } else {
                poView.setImageDrawable(coImageCacheEntry.getBitmapDrawable());
            }
        } else {
            poView.setImageDrawable(coImage);
        }
    }

}
