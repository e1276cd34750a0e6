package net.soltebex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Bitmap toolkit.
 */
public final class BitmapToolkit {
    /**
     * Should never be called directly as it is a static class.
     */
    private BitmapToolkit() {
        // Nothing to do
    }

    /**
     * Scales a bitmap to the given width and crops it vertically from the center.<br />
     * Loads and rotates a bitmap using its orientation.<br />
     *
     * @param poImageFile file image to load from
     * @param pfDpWidth   desired bitmap width
     * @param pfDpHeight  desired bitmap height
     * @return bitmap resized and cropped vertically
     * @throws IOException if a technical error occurs while processing the file
     */
    public static Bitmap getVerticallyCroppedScaledBitmap(final File poImageFile, final float pfDpWidth, final float pfDpHeight) throws IOException {
        final int liPxWidth = Toolkit.getDipToPixels(pfDpWidth);

        // Load the bitmap to display from its image file
        final Bitmap loBitmap = loadPixelsScaledBitmap(poImageFile, liPxWidth, 0);
        // Only the width is used for sampling, since a height of 0 disables height sampling.
        // Power-of-two sampling can leave the image wider than asked; the next call scales and
        // crops it exactly.
        final Bitmap loScaledBitmap = getVerticallyCroppedPixelsScaledBitmap(loBitmap, liPxWidth, Toolkit.getDipToPixels(pfDpHeight));
        // The intermediate is recycled only when a new bitmap was returned. If the same instance
        // comes back, it is the result.
        if (loBitmap != loScaledBitmap) {
            loBitmap.recycle();
        }

        return loScaledBitmap;
    }
    
    /**
     * Scales a bitmap to the given width and crops it vertically from the center.<br />
     * Loads and rotates a bitmap using its orientation.<br />
     *
     * @param poImageFile file image to load from
     * @param piWidth   desired bitmap width
     * @param piHeight  desired bitmap height
     * @return bitmap resized and cropped vertically
     * @throws IOException if a technical error occurs while processing the file
     */
    public static Bitmap getVerticallyCroppedPixelsScaledBitmap(final File poImageFile, final int piWidth, final int piHeight) throws IOException {
        // Load the bitmap to display from its image file
        final Bitmap loBitmap = loadPixelsScaledBitmap(poImageFile, piWidth, 0);
        final Bitmap loScaledBitmap = getVerticallyCroppedPixelsScaledBitmap(loBitmap, piWidth, piHeight);
        if (loBitmap != loScaledBitmap) {
            loBitmap.recycle();
        }

        return loScaledBitmap;
    }

    /**
     * Scales a bitmap to the given width and crops it vertically from the center.<br />
     *
     * @param poBitmap image buffer to load from
     * @param pfDpWidth   desired bitmap width
     * @param pfDpHeight  desired bitmap height
     * @return bitmap resized and cropped vertically
     * @throws IOException if a technical error occurs while processing the file
     */
    public static Bitmap getVerticallyCroppedScaledBitmap(final Bitmap poBitmap, final float pfDpWidth, final float pfDpHeight) throws IOException {
        final int liPxWidth = Toolkit.getDipToPixels(pfDpWidth);

        return getVerticallyCroppedPixelsScaledBitmap(poBitmap, liPxWidth, Toolkit.getDipToPixels(pfDpHeight));
    }

    /**
     * Scales a bitmap to the given width and crops it vertically from the center.<br />
     *
     * @param poSourceBitmap image buffer to load from
     * @param piWidth   desired bitmap width
     * @param piHeight  desired bitmap height
     * @return bitmap resized and cropped vertically
     */
    public static Bitmap getVerticallyCroppedPixelsScaledBitmap(final Bitmap poSourceBitmap, final int piWidth, final int piHeight) {
        Bitmap loBitmap = poSourceBitmap;
        // Only downscales. Narrower bitmaps keep their width. Example: 1200x1600 to width 300
        // gives scale 0.25 and a 300x400 bitmap.
        if (loBitmap.getWidth() > piWidth) {
            final float lfScale = ((float) piWidth) / loBitmap.getWidth();

            final Matrix loScale = new Matrix();
            loScale.postScale(lfScale, lfScale);
            loBitmap = Bitmap.createBitmap(loBitmap, 0, 0, loBitmap.getWidth(), loBitmap.getHeight(), loScale, false);
        }

        // Crop to the expected height
        if (loBitmap.getHeight() > piHeight) {
            // Crop from the middle
            final Bitmap loCroppedImage = Bitmap.createBitmap(loBitmap, 0, (loBitmap.getHeight() - piHeight) / 2, loBitmap.getWidth(), piHeight);

            // The crop above starts at (height - piHeight) / 2, e.g. 400 high to 300 keeps rows 50
            // to 349. Only the scaled intermediate is recycled here, never the caller's source.
            if (loBitmap != poSourceBitmap) {
                loBitmap.recycle();
            }

            // Change final bitmap
            loBitmap = loCroppedImage;
        }

        // May be poSourceBitmap itself when neither step applied. Callers must compare before
        // recycling the source.
        return loBitmap;
    }

    /**
     * Loads and rotates a bitmap using its orientation.<br />
     *
     * @param poImageFile file image to load from
     * @return loaded bitmap
     * @throws IOException if a technical error occurs while processing the file
     */
    public static Bitmap loadOrientedBitmap(final File poImageFile) throws IOException {
        // Set decoding options
        BitmapFactory.Options loOptions = new BitmapFactory.Options();
        loOptions.inDither = false;
        loOptions.inPurgeable = true;
        loOptions.inInputShareable = true;

        FileInputStream loInputStream = null;
        try {
            // Load the bitmap to display from its image file
            loInputStream = new FileInputStream(poImageFile);
            final Bitmap loBitmap = BitmapFactory.decodeStream(loInputStream, null, loOptions);

            // Rotate with the picture orientation
            final int liAngle = getPictureOrientation(poImageFile.getAbsolutePath());
            // 0 means no rotation, or no readable orientation.
            if (liAngle != 0) {
                final Matrix loMatrix = new Matrix();
                loMatrix.postRotate(liAngle);
                final Bitmap loOrientedBitmap = Bitmap.createBitmap(loBitmap, 0, 0, loBitmap.getWidth(), loBitmap.getHeight(), loMatrix, true);
                // The rotated copy replaces the decoded bitmap.
                loBitmap.recycle();
                return loOrientedBitmap;
            }

            return loBitmap;

        } finally {
            // Free resources
            if (loInputStream != null) {
                try {
                    loInputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Loads a bitmap scaled to optimize memory for and specific screen size<br />
     * Loads and rotates a bitmap using its orientation.<br />
     *
     * @param poImageFile   file image to load from
     * @param pfExpectedDpWidth given to optimize and save some memory
     * @param pfExpectedDpHeight given to optimize and save some memory
     * @return loaded bitmap
     * @throws IOException if a technical error occurs while processing the file
     */
    public static Bitmap loadScaledBitmap(final File poImageFile, final float pfExpectedDpWidth,
                                          final float pfExpectedDpHeight) throws IOException {
        // Convert the expected size from DIP to pixels
        final int liExpectedPxWidth = Float.isNaN(pfExpectedDpWidth) ? -1 : Toolkit.getDipToPixels(pfExpectedDpWidth);
        final int liExpectedPxHeight = Float.isNaN(pfExpectedDpHeight) ? -1 : Toolkit.getDipToPixels(pfExpectedDpHeight);

        return loadPixelsScaledBitmap(poImageFile, liExpectedPxWidth, liExpectedPxHeight);
    }

    /**
     * Loads a bitmap scaled to optimize memory for and specific screen size<br />
     * Loads and rotates a bitmap using its orientation if asked.<br />
     *
     * @param poImageFile   file image to load from
     * @param pfExpectedDpWidth given to optimize and save some memory
     * @param pfExpectedDpHeight given to optimize and save some memory
     * @param pbRespectOrientation whether to rotate the bitmap using its orientation
     * @return loaded bitmap
     * @throws IOException if a technical error occurs while processing the file
     */
    public static Bitmap loadScaledBitmap(final File poImageFile, final float pfExpectedDpWidth,
                                          final float pfExpectedDpHeight, boolean pbRespectOrientation) throws IOException {
        // Convert the expected size from DIP to pixels
        final int liExpectedPxWidth = Float.isNaN(pfExpectedDpWidth) ? -1 : Toolkit.getDipToPixels(pfExpectedDpWidth);
        final int liExpectedPxHeight = Float.isNaN(pfExpectedDpHeight) ? -1 : Toolkit.getDipToPixels(pfExpectedDpHeight);

        return loadPixelsScaledBitmap(poImageFile, liExpectedPxWidth, liExpectedPxHeight, pbRespectOrientation);
    }

    /**
     * Loads a bitmap scaled to optimize memory for and specific screen size<br />
     * Loads and rotates a bitmap using its orientation.<br />
     * <p>
     * inSampleSize is computed as a power of two
     * </p>
     *
     * @param poImageFile   file image to load from
     * @param piExpectedPxWidth given to optimize and save some memory
     * @param piExpectedPxHeight given to optimize and save some memory
     * @return loaded bitmap
     * @throws IOException if a technical error occurs while processing the file
     */
    public static Bitmap loadPixelsScaledBitmap(final File poImageFile, final int piExpectedPxWidth,
                                                final int piExpectedPxHeight) throws IOException {
        // Applies the EXIF orientation by default.
        return loadPixelsScaledBitmap(poImageFile, piExpectedPxWidth, piExpectedPxHeight, true);
    }

    /**
     * Loads a bitmap scaled to optimize memory for and specific screen size<br />
     * Loads and rotates a bitmap using its orientation if asked.<br />
     * <p>
     * inSampleSize is computed as a power of two
     * </p>
     *
     * @param poImageFile   file image to load from
     * @param piExpectedPxWidth given to optimize and save some memory
     * @param piExpectedPxHeight given to optimize and save some memory
     * @param pbRespectOrientation whether to rotate the bitmap using its orientation
     * @return loaded bitmap
     * @throws IOException if a technical error occurs while processing the file
     */
    public static Bitmap loadPixelsScaledBitmap(final File poImageFile, final int piExpectedPxWidth,
                                                final int piExpectedPxHeight, boolean pbRespectOrientation) throws IOException {
        // Set decoding options not to load the bitmap pixels - we need only its size
        BitmapFactory.Options loOptions = new BitmapFactory.Options();
        // First pass reads only the header dimensions. No pixels are allocated.
        loOptions.inJustDecodeBounds = true;
        loOptions.inPurgeable = true;

        FileInputStream loInputStream = null;
        try {
            // Just decode file bounds
            loInputStream = new FileInputStream(poImageFile);
            BitmapFactory.decodeStream(loInputStream, null, loOptions);
        } finally {
            // Free resources
            if (loInputStream != null) {
                try {
                    loInputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        // Find the correct scale value. It should be the power of 2
        final int liOrientation;
        final int liRealWidth;
        final int liRealHeight;
        // For 90 and 270 the width and height are swapped, because the expected size refers to the
        // displayed, rotated image.
        if (pbRespectOrientation) {
            liOrientation = getPictureOrientation(poImageFile.getAbsolutePath());
            if (liOrientation == 0 || liOrientation == 180) {
                liRealWidth = loOptions.outWidth;
                liRealHeight = loOptions.outHeight;
            } else {
                liRealWidth = loOptions.outHeight;
                liRealHeight = loOptions.outWidth;
            }
        } else {
            liOrientation = 0;
            liRealWidth = loOptions.outWidth;
            liRealHeight = loOptions.outHeight;
        }
        int liScale = 1;
        if (piExpectedPxWidth > 0 && liRealWidth > piExpectedPxWidth) {
            // Try to reduce scale as much as possible - next power of two
            liScale = (int) Math.pow(2, (int) Math.floor(Math.log((double) piExpectedPxWidth / (double) liRealWidth) / Math.log(0.5)));
        }

        // Find the scale value for the height - it should be the power of 2
        if (piExpectedPxHeight > 0 && liRealHeight > piExpectedPxHeight) {
            final int liSubScale = (int) Math.pow(2, (int) Math.floor(Math.log((double) piExpectedPxHeight / (double) liRealHeight) / Math.log(0.5)));

            // Keep the greatest scale
            if (liSubScale > liScale) {
                // The larger factor wins, so the more constrained axis meets its target and the
                // other may end below its own.
                liScale = liSubScale;
            }
        }

        // Set decoding options to load the bitmap pixels with computed options
        loOptions = new BitmapFactory.Options();
        loOptions.inSampleSize = liScale;
        loOptions.inPurgeable = true;
        loOptions.inInputShareable = true;
        loOptions.inDither = false;

        loInputStream = null;
        try {
            // Load the bitmap to display from its image file and rotate it
            loInputStream = new FileInputStream(poImageFile);
            Bitmap loSampledBitmap = BitmapFactory.decodeStream(loInputStream, null, loOptions);

            // Rotating after sampling makes the matrix work on the smaller bitmap.
            if (liOrientation != 0) {
                final Matrix loMatrix = new Matrix();
                loMatrix.postRotate(liOrientation);
                final Bitmap loOrientedBitmap = Bitmap.createBitmap(loSampledBitmap, 0, 0, loSampledBitmap.getWidth(), loSampledBitmap.getHeight(), loMatrix, true);
                // The source is recycled because the rotated copy replaces it.
                loSampledBitmap.recycle();
                loSampledBitmap = loOrientedBitmap;
            }

            return loSampledBitmap;
        } finally {
            // Free resources
            if (loInputStream != null) {
                try {
                    loInputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Returns the oriented size of an image.<br />
     *
     * @param poImageFile       file picture name
     * @return Point image size - {@link Point#x} equals to width and {@link Point#y} to height
     * @throws IOException if a technical error occurs while processing the file
     */
    public static Point getOrientedImageSize(final File poImageFile) throws IOException {
        // Set decoding options not to load the bitmap pixels - we need only its size
        BitmapFactory.Options loOptions = new BitmapFactory.Options();
        loOptions.inJustDecodeBounds = true;
        loOptions.inPurgeable = true;

        FileInputStream loInputStream = null;
        try {
            // Just decode file bounds
            loInputStream = new FileInputStream(poImageFile);
            BitmapFactory.decodeStream(loInputStream, null, loOptions);
        } finally {
            // Free resources
            if (loInputStream != null) {
                try {
                    loInputStream.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }

        // Return the oriented size
        final int liOrientation = getPictureOrientation(poImageFile.getAbsolutePath());
        // 90 and 270 swap the axes, as when loading.
        if (liOrientation == 0 || liOrientation == 180) {
            return new Point(loOptions.outWidth, loOptions.outHeight);
        } else {
            return new Point(loOptions.outHeight, loOptions.outWidth);
        }
    }

    /**
     * Get picture orientation from its EXIF data (0, 90, 180 or 270 degrees).<br />
     * Uses ExifInterface by reflection.
     *
     * @param  pSPictureFile location of the picture file
     * @return the picture orientation
     */
    public static int getPictureOrientation(final String pSPictureFile) {
        // Stays 0 when the class, the file or the tag cannot be read. Every Throwable below is
        // swallowed.
        int liOrientation = 0;
        try {
            // Build the ExifInterface through reflection
            final Class<?> loExifInterfaceClass = Class.forName("android.media.ExifInterface");
            final Object loExifInstance = loExifInterfaceClass.getConstructor(String.class).newInstance(pSPictureFile);

            // Query the orientation field through reflection
            final String lSOrientation = (String) loExifInterfaceClass.getMethod("getAttribute", String.class).invoke(loExifInstance,
                    loExifInterfaceClass.getField("TAG_ORIENTATION").get(null));

            // Analyse the orientation
            if (lSOrientation != null) {
                // EXIF values 3, 6 and 8 are the plain rotations. Every other value, including the
                // mirrored ones, gives 0.
                if ("3".equals(lSOrientation)) {
                    liOrientation = 180;
                } else if ("6".equals(lSOrientation)) {
                    liOrientation = 90;
                } else if ("8".equals(lSOrientation)) {
                    liOrientation = 270;
                }
            }
        } catch (Throwable loT) {
            // Orientation not available
        }
        return liOrientation;
    }
}
