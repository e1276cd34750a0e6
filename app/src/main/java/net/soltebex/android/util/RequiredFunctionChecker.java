/*
 * Checks whether network, Wi-Fi and location providers are available on the device, and reports
 * each one that is missing to a listener. A checker is built from a required set and an optional
 * set, given either as enum values or as constant names. doTest needs a listener to be set first.
 * It walks the functions, skips optional ones the user chose to ignore, runs the static
 * checkFunction on each of the rest, and sends every resulting message and settings action to the
 * listener. It finishes with a single onCheckingEnd call. The two dialog adapters pass each
 * missing function to a dialog factory; one of them posts to the main thread first.
 */
package net.soltebex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.EnumSet;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.dialog.DialogFragmentFactory;

public class RequiredFunctionChecker
{
    /**
     * getPreferenceKey appends the enum constant name to this prefix, so every function gets its
     * own ignore flag in the shared preferences.
     */
    private static final String PRIVATE_PREF_REQUIRED_FUNCTION_IGNORED_PREFIX = "net.soltebex.android:reqfunc_ignored_";
    /**
     * Stays null until setOnFunctionListener is called; doTest refuses to run without it.
     */
    private OnFunctionListener coListener;
    // Functions to check, mapped to whether they are required (TRUE) or only optional (FALSE)
    private final EnumMap<EFunction, Boolean> cEFunctionsToCheck = new EnumMap<EFunction, Boolean>(EFunction.class);

    /**
     * Optional functions are stored first and required ones second, so a function in both sets
     * ends up required because TRUE overwrites FALSE. For example, optional {LOCATION,
     * WIFI_CONNECTIVITY} with required {LOCATION} gives LOCATION=TRUE and WIFI_CONNECTIVITY=FALSE.
     * A null set counts as empty.
     */
    public RequiredFunctionChecker(EnumSet<EFunction> pERequiredFunctions, EnumSet<EFunction> pEOptionnalFunctions)
    {
        if (pEOptionnalFunctions != null)
        {
            for (EFunction lEFunction : pEOptionnalFunctions)
            {
                cEFunctionsToCheck.put(lEFunction, Boolean.FALSE);
            }
        }
        if (pERequiredFunctions != null)
        {
            for (EFunction lEFunction : pERequiredFunctions)
            {
                cEFunctionsToCheck.put(lEFunction, Boolean.TRUE);
            }
        }
    }

    /**
     * Each name must match an EFunction constant exactly. EFunction.valueOf throws
     * IllegalArgumentException for an unknown name and NullPointerException for a null element.
     * The required-overrides-optional order is the same as in the enum constructor. The backward
     * loop does not affect the result, because every entry from one array gets the same value.
     */
    public RequiredFunctionChecker(String[] paSRequiredFunctions, String[] paSOptionnalFunctions)
    {
        if (paSOptionnalFunctions != null)
        {
            for (int i = paSOptionnalFunctions.length - 1; i >= 0; i--)
            {
                cEFunctionsToCheck.put(EFunction.valueOf(paSOptionnalFunctions[i]), Boolean.FALSE);
            }
        }
        if (paSRequiredFunctions != null)
        {
            for (int i = paSRequiredFunctions.length - 1; i >= 0; i--)
            {
                cEFunctionsToCheck.put(EFunction.valueOf(paSRequiredFunctions[i]), Boolean.TRUE);
            }
        }
    }

    public void setOnFunctionListener(OnFunctionListener poListener)
    {
        coListener = poListener;
    }

    public OnFunctionListener getOnFunctionListener()
    {
        return coListener;
    }

    /**
     * Runs synchronously on the caller's thread. Results are reported in enum declaration order,
     * not in the order the functions were passed, because the loop walks EFunction.values().
     * Required functions are checked every time, and optional ones only while their ignore flag is
     * false or absent.
     */
    public void doTest()
    {
        if (coListener == null)
            throw new IllegalStateException("Missing functions listener");

        int liFailures = 0;
        Context loContext = DiaappApplication.getInstance();
        SharedPreferences loPreferences = DiaappApplication.getPreferences();

        for (EFunction lETest : EFunction.values())
        {
            Boolean loWasRequired = cEFunctionsToCheck.get(lETest);
            // A null entry means this function was neither required nor optional for this checker.
            if (loWasRequired == null)
                continue;

            boolean lbWasRequired = loWasRequired;
            // Optional functions the user chose to ignore are skipped
            if (lbWasRequired || !loPreferences.getBoolean(lETest.getPreferenceKey(), false))
            {
                MissingFunction loResult = checkFunction(loContext, lETest, lbWasRequired);
                // A null result means the function is available, and nothing is reported for it.
                if (loResult != null)
                {
                    liFailures++;
                    coListener.onMissingFunction(this, lETest, loResult.getMessage(),
                            loResult.getRecommendedAction(), lbWasRequired);
                }
            }
        }
        // Called exactly once after the loop, even when the failure count is zero.
        coListener.onCheckingEnd(liFailures);
    }

    /**
     * Static so it can be called without a checker instance. It returns null when the function is
     * available, and otherwise a message plus a system Settings intent action. The message uses
     * the required_ string when pbIsRequired is true and the adviced_ string when it is false.
     */
    public static MissingFunction checkFunction(Context poContext, EFunction pETest, boolean pbIsRequired)
    {
        Resources loResources = poContext.getResources();
        Log.d("DiaAppLib", "Checking \u00a7", pETest);
        switch (pETest)
        {
            case NETWORK_CONNECTIVITY:
            {
                // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
                // getActiveNetworkInfo returns null when there is no default network, which counts
                // as missing.
                ConnectivityManager loConnectivityManager = (ConnectivityManager) poContext.getSystemService("connectivity");
                NetworkInfo loInfos = loConnectivityManager.getActiveNetworkInfo();
                if (loInfos != null && loInfos.isConnected())
                    break;
                return new MissingFunction(pbIsRequired ? loResources.getString(R.string.required_function_network)
                        : loResources.getString(R.string.adviced_function_network),
                        "android.settings.WIRELESS_SETTINGS");
            }
            case WIFI_CONNECTIVITY:
            {
                // Only the Wi-Fi network is examined, so a device that is online over mobile data
                // still fails this check.
                NetworkInfo loInfos = ((ConnectivityManager) poContext.getSystemService("connectivity"))
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (loInfos != null && loInfos.isConnected())
                    break;
                return new MissingFunction(pbIsRequired ? loResources.getString(R.string.required_function_wifi)
                        : loResources.getString(R.string.adviced_function_wifi),
                        "android.settings.WIRELESS_SETTINGS");
            }
            case LOCATION:
            {
                LocationManager loLocationManager = (LocationManager) poContext.getSystemService("location");
                // LOCATION passes if either provider is enabled. The GPS provider is only queried
                // when the network provider is off.
                boolean lbEnabled = loLocationManager.isProviderEnabled("network");
                if (!lbEnabled)
                    lbEnabled = loLocationManager.isProviderEnabled("gps");
                if (!lbEnabled)
                {
                    return new MissingFunction(pbIsRequired
                            ? loResources.getString(R.string.required_function_location)
                            : loResources.getString(R.string.adviced_function_location),
                            "android.settings.LOCATION_SOURCE_SETTINGS");
                }
                break;
            }
            case LOCATION_NETWORK:
                if (!((LocationManager) poContext.getSystemService("location")).isProviderEnabled("network"))
                {
                    return new MissingFunction(pbIsRequired
                            ? loResources.getString(R.string.required_function_location_network)
                            : loResources.getString(R.string.adviced_function_location_network),
                            "android.settings.LOCATION_SOURCE_SETTINGS");
                }
                break;
            case LOCATION_GPS:
                if (!((LocationManager) poContext.getSystemService("location")).isProviderEnabled("gps"))
                {
                    return new MissingFunction(pbIsRequired
                            ? loResources.getString(R.string.required_function_location_gps)
                            : loResources.getString(R.string.adviced_function_location_gps),
                            "android.settings.LOCATION_SOURCE_SETTINGS");
                }
                break;
            case LOCATION_ALL:
            {
                // LOCATION_ALL needs both providers, and the message gets one extra paragraph per
                // disabled provider. With network on and GPS off, the text is the base string plus
                // "\n\n" and the GPS paragraph. The extra paragraphs use the required_ strings
                // even for an optional check.
                LocationManager loLocationManager = (LocationManager) poContext.getSystemService("location");
                boolean lbNetworkEnabled = loLocationManager.isProviderEnabled("network");
                boolean lbGPSEnabled = loLocationManager.isProviderEnabled("gps");
                if (lbNetworkEnabled && lbGPSEnabled)
                    break;
                StringBuilder lSBuilder = new StringBuilder();
                if (pbIsRequired)
                    lSBuilder.append(loResources.getString(R.string.required_function_location_all));
                else
                    lSBuilder.append(loResources.getString(R.string.adviced_function_location_all));
                if (!lbNetworkEnabled)
                    lSBuilder.append("\n\n" + loResources.getString(R.string.required_function_location_all_network));
                if (!lbGPSEnabled)
                    lSBuilder.append("\n\n" + loResources.getString(R.string.required_function_location_all_gps));
                return new MissingFunction(lSBuilder.toString(), "android.settings.LOCATION_SOURCE_SETTINGS");
            }
            // No current constant reaches this branch; if one did, it would fall through to
            // returning null and be treated as available.
            default:
                break;
        }
        return null;
    }

    /**
     * The declaration order of these constants sets the order in which doTest reports missing
     * functions.
     */
    public enum EFunction
    {
        NETWORK_CONNECTIVITY,
        WIFI_CONNECTIVITY,
        LOCATION,
        LOCATION_NETWORK,
        LOCATION_GPS,
        LOCATION_ALL;

        /**
         * Key under which the user's choice to ignore this function is stored, e.g.
         * "net.soltebex.android:reqfunc_ignored_LOCATION_GPS". Renaming a constant loses any flag
         * already saved under the old name.
         */
        public String getPreferenceKey()
        {
            return PRIVATE_PREF_REQUIRED_FUNCTION_IGNORED_PREFIX + name();
        }
    }

    /**
     * Holds the user-facing message and the Settings intent action string that a listener can
     * launch to fix the problem. Both values are fixed at construction.
     */
    public static class MissingFunction
    {
        private final String cSMessage;
        private final String cSRecommendedAction;

        public MissingFunction(String pSMessage, String pSRecommendedAction)
        {
            cSMessage = pSMessage;
            cSRecommendedAction = pSRecommendedAction;
        }

        public String getMessage()
        {
            return cSMessage;
        }

        public String getRecommendedAction()
        {
            return cSRecommendedAction;
        }
    }

    /**
     * Asks the dialog factory for a dialog for each missing function and passes the checker
     * through to it. The factory is called on whatever thread doTest runs on, and the end
     * notification is ignored.
     */
    public static class OnFunctionDialogAdapter implements OnFunctionListener
    {
        final Activity coContext;

        public OnFunctionDialogAdapter(Activity poContext)
        {
            coContext = poContext;
        }

        @Override
        public void onMissingFunction(RequiredFunctionChecker poChecker, EFunction pEFunction, String pSMessage,
                String pSRecommendedActivityAction, boolean pbWasRequired)
        {
            DialogFragmentFactory.getInstance()
                    .showMissingRequiredFunctionDialog(coContext, poChecker, pEFunction, pbWasRequired, pSMessage,
                    pSRecommendedActivityAction);
        }

        @Override
        public void onCheckingEnd(int piFailureCount)
        {
        }
    }

    // Shows the dialogs on the UI thread, whatever thread the check runs on
    public static class OnFunctionHandledDialogAdapter extends OnFunctionDialogAdapter
    {
        /**
         * Bound to the main looper when the adapter is created, whichever thread constructs it.
         */
        final Handler coUIHandler = new Handler(Looper.getMainLooper());

        public OnFunctionHandledDialogAdapter(Activity poContext)
        {
            super(poContext);
        }

        @Override
        public void onMissingFunction(final RequiredFunctionChecker poChecker, final EFunction pEFunction,
                final String pSMessage, final String pSRecommendedActivityAction, final boolean pbWasRequired)
        {
            // post returns at once, so doTest can reach onCheckingEnd before any dialog appears.
            // The posted dialogs then run in the order they were posted.
            coUIHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The qualified super call goes straight to the parent's dialog logic; calling
                    // this override instead would just post again without end.
                    OnFunctionHandledDialogAdapter.super.onMissingFunction(poChecker, pEFunction, pSMessage,
                            pSRecommendedActivityAction, pbWasRequired);
                }
            });
        }

        @Override
        public void onCheckingEnd(int piFailureCount)
        {
        }
    }

    /**
     * For each doTest run, onMissingFunction is called once per failing function in enum order,
     * and then onCheckingEnd is called once with the total.
     */
    public interface OnFunctionListener
    {
        void onCheckingEnd(int piFailureCount);

        void onMissingFunction(RequiredFunctionChecker poChecker, EFunction pEFunction, String pSMessage,
                String pSRecommendedActivityAction, boolean pbWasRequired);
    }
}
