package net.soltebex.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;

/**
 * Static library for general purpose helpers
 */
public final class Toolkit
{
    public static final int	IO_BUFFER_SIZE = 8 * 1024;

    public static String	SOLTEBEX_APK_ANDROID_NAMESPACE = "http://schemas.soltebex.net/apk/res/android";
    /**
     * NaN marks a scale that has not been read yet. The first conversion fills it from the
     * application's display metrics, and it is kept for the rest of the process.
     */
    private static float	SCALE = Float.NaN;
    private static float	SCALE_FONTS = Float.NaN;

    /**
     * Filled on the first getDensity() call and reused afterwards.
     */
    private static DisplayMetrics coMetrics;

    /**
     * @param pfDp Dimension in DPI (device independant pixel)
     * @return Dimension in pixel (device dependant)
     */
    public static int getDipToPixels(float pfDp)
    {
        if ( Float.isNaN(Toolkit.SCALE) == true )
        {
            // Shared with getPixelToDips(), so whichever method runs first reads the density.
            Toolkit.SCALE = DiaappApplication.getInstance().getResources().getDisplayMetrics().density;
        }

        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5. The cast truncates toward zero, so negative
        // results do not round the same way.
        return (int) ((pfDp * Toolkit.SCALE) + 0.5f);
    }

    /**
     * @param pfSp Dimension in SPI (scale independant pixel)
     * @return Dimension in pixel (device dependant)
     */
    public static int getSpToPixels(float pfSp)
    {
        if ( Float.isNaN(Toolkit.SCALE_FONTS) == true )
        {
            // scaledDensity also includes the user's font size setting, so sp and dp results
            // differ when that setting is not the default.
            Toolkit.SCALE_FONTS = DiaappApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
        }

        return (int) ((pfSp * Toolkit.SCALE_FONTS) + 0.5f);
    }

    /**
     * @param piPx Dimension in pixel (device dependant)
     * @return Dimension in DPI (device independant pixel)
     */
    public static float getPixelToDips(int piPx)
    {
        if ( Float.isNaN(Toolkit.SCALE) == true )
        {
            Toolkit.SCALE = DiaappApplication.getInstance().getResources().getDisplayMetrics().density;
        }
        // There is no rounding, so the result stays fractional: 5px at density 1.5 gives 3.33dp.
        return (piPx / Toolkit.SCALE);
    }

    /**
     * MD5 Hash helper.
     *
     * @param pSString String to hash
     * @return 32 hexadecimal digits length string
     */
    public static String toMD5(String pSString)
    {
        String lSResult;

        try
        {
            // getBytes() uses the platform default charset, so non-ASCII input hashes differently
            // under a different default.
            byte[] layHash = MessageDigest.getInstance("MD5").digest(pSString.getBytes());
            StringBuilder lSHashString = new StringBuilder();

            for ( int i = 0, liLength = layHash.length; i < liLength; ++i )
            {
                // Masking with 0xFF turns the signed byte into 0..255. Without it, byte -1 would
                // print as ffffffff instead of ff.
                String lSHex = Integer.toHexString(layHash[i] & 0xFF);

                // Pad single-digit values: 0x0a gives "a" and becomes "0a", so 16 bytes always
                // yield 32 characters.
                if ( lSHex.length() == 1 )
                {
                    lSHashString.append('0');
                }

                lSHashString.append(lSHex);
            }

            lSResult = lSHashString.toString();
        }
        catch ( NoSuchAlgorithmException e )
        {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new InternalError();
        }

        return lSResult;
    }

    /**
     * Built lazily without synchronization. Concurrent first calls may each build one, and those
     * instances hold no state and behave alike.
     */
    private static HostnameVerifier HOSTNAME_VERIFIER = null;

    /**
     * Get an hostname verifier
     *
     * @return An hostname verifier that AUTHORIZE only hosts listed in the allowed_https_hosts resource
     */
    public static HostnameVerifier getDefaultHostnameVerifier()
    {
        if ( Toolkit.HOSTNAME_VERIFIER == null )
        {
            Toolkit.HOSTNAME_VERIFIER = new HostnameVerifier()
            {
                @Override
                public boolean verify(String pSHostname, SSLSession poSession)
                {
                    // The allowed list is read from resources on every check. Only exact host
                    // names match, ignoring case. The SSL session certificate must also match the
                    // host name, and an empty list rejects every host.
                    String[] laSAllowedHostNames = DiaappApplication.getInstance().getResources().getStringArray(R.array.allowed_https_hosts);

                    for ( int i = laSAllowedHostNames.length; i-- > 0; )
                    {
                        if ( pSHostname.equalsIgnoreCase(laSAllowedHostNames[i]) == true )
                        {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(pSHostname, poSession);
                        }
                    }
                    return false;
                }
            };
        }

        return Toolkit.HOSTNAME_VERIFIER;
    }

    /**
     * Return the best reason known location of the devices : the last known location with the best accuracy
     */
    public static Location getBestLastKnownLocation()
    {
        // Only enabled providers are asked. Returns null when no provider holds a fix younger than
        // one minute.
        final LocationManager loLocationManager = (LocationManager) DiaappApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        final List<String> loProviders = loLocationManager.getProviders(true);
        final long llNow = System.currentTimeMillis();
        Location loBestLastKnownLocation = null;
        long loIBestLastKnownLocationTime = Long.MIN_VALUE;
        float lfBestLastKnownLocationAccuracy = Float.NaN;

        for ( int i = loProviders.size(); i-- > 0; )
        {
            final Location loLastKnownLocation = loLocationManager.getLastKnownLocation(loProviders.get(i));

            if ( loLastKnownLocation != null )
            {
                final long llTime = loLastKnownLocation.getTime();
                // 60 * 1000 ms is one minute. A fix stamped in the future gives a negative age and
                // counts as fresh.
                final boolean lbFresher = (llNow - llTime) < (60 * 1000);

                if ( lbFresher == true )
                {
                    final float lfAccuracy = loLastKnownLocation.getAccuracy();

                    // The first fresh fix always wins through the NaN start value. After that the
                    // smaller accuracy radius wins, and on equal accuracy the newer fix wins.
                    if ( (Float.isNaN(lfBestLastKnownLocationAccuracy) == true) || (lfAccuracy < lfBestLastKnownLocationAccuracy)
                            || ((lfAccuracy == lfBestLastKnownLocationAccuracy) && (llTime > loIBestLastKnownLocationTime)) )
                    {
                        loBestLastKnownLocation = loLastKnownLocation;
                        lfBestLastKnownLocationAccuracy = lfAccuracy;
                        loIBestLastKnownLocationTime = llTime;
                    }
                }
            }
        }

        return loBestLastKnownLocation;
    }

    /**
     * Return the size of active display output region, in pixels
     *
     * @return Display size
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getScreenSize()
    {
        Point loSize;
        final WindowManager loManager = (WindowManager) DiaappApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        final Display loDisplay = loManager.getDefaultDisplay();

        // Display.getSize() exists from API 13. Older devices use the deprecated width and height
        // getters.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 )
        {
            loSize = new Point();
            loDisplay.getSize(loSize);
        }
        else
        {
            @SuppressWarnings("deprecation")
            Point loTemp = new Point(loDisplay.getWidth(), loDisplay.getHeight());

            loSize = loTemp;
        }

        return loSize;
    }

    /**
     * Return dots per inch of devices display output region
     *
     * @return Density DPI
     */
    public static int getDensity()
    {
        // Metrics are read once and cached, so later calls return the first value.
        if ( coMetrics == null )
        {
            final WindowManager loManager = (WindowManager) DiaappApplication.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE);
            coMetrics = new DisplayMetrics();
            loManager.getDefaultDisplay().getMetrics(Toolkit.coMetrics);
        }

        return coMetrics.densityDpi;
    }

    /**
     * Indicate if the device external storage is removable or not
     *
     * @return true if removable, always true below API-9
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable()
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
        {
            return Environment.isExternalStorageRemovable();
        }

        // Below API 9 the storage cannot be queried, so it is reported as removable.
        return true;
    }

    public static boolean hasExternalCacheDir()
    {
        // Context.getExternalCacheDir() exists from API 8.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
    }

    /**
     * Return an android dependent external chache directory
     *
     * @param poContext The application's context
     * @return File to access the external chache directory
     */
    public static File getExternalCacheDir(Context poContext)
    {
        if ( Toolkit.hasExternalCacheDir() )
        {
            return poContext.getExternalCacheDir();
        }

        // Below API-8 we must build the external cache dir ourself
        return new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + poContext.getPackageName() + "/cache/");
    }

    /**
     * Get an attribute drawable referenced.
     *
     * @param piAttrResId The attribute reference.
     * @return The drawable referenced by the attribute in the application theme. Warning : null if not exists.
     */
    public static Drawable getAttrReferencedDrawable(int piAttrResId)
    {
        final DiaappApplication loApplication = DiaappApplication.getInstance();
        Drawable loDrawable = null;
        int liAttributeResourceId;
        TypedArray loArray;

        // A NotFoundException from the lookup or the load is swallowed, and null is returned.
        try
        {
            // Use the theme to resolve resource id.
            loArray = loApplication.getTheme().obtainStyledAttributes(new int[]
            {
                    piAttrResId
            });
            // -1 marks an attribute that is absent from the theme or does not hold a resource
            // reference.
            liAttributeResourceId = loArray.getResourceId(0, -1);
            // The id is copied out first, so the array can be recycled before the drawable is
            // loaded.
            loArray.recycle();

            if ( liAttributeResourceId != -1 )
            {
                loDrawable = loApplication.getResources().getDrawable(liAttributeResourceId);
            }
        }
        catch ( Resources.NotFoundException e )
        {}

        return loDrawable;
    }

    /**
     * Resolve the class to launch accordingly to the api level of the device
     *
     * @param poClass The class to resolve
     * @return The "V4" variant of the class below API-11 when it exists, otherwise the given class
     */
    public static Class<? extends Activity> resolveActivityClass(Class<? extends Activity> poClass)
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB )
        {
            try
            {
                // The V4 variant is looked up by appending to the fully qualified name:
                // a.b.MainActivity becomes a.b.MainActivityV4. When it is absent, the given class
                // is kept.
                poClass = (Class<? extends Activity>) Class.forName(poClass.getName() + "V4");
            }
            catch ( ClassNotFoundException e )
            {
                Log.w("DiaAppLib", "Class \u00a7 not found ; using default one", poClass.getName() + "V4");
            }
        }

        return poClass;
    }

    private Toolkit()
    {}
}
