package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.util.DefaultPreferenceChangeListener;

/**
 * Application Preferences Fragment, used on devices using at least API Level 11.
 * @see DefaultPreferenceChangeListener
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesFragment extends PreferenceFragment {
    /**
     * Chosen once at construction and never null.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener coListener;

    /** Main constructor, using {@link DefaultPreferenceChangeListener} */
    public PreferencesFragment() {
        // Null selects DefaultPreferenceChangeListener.
        this(null);
    } /* PreferencesFragment */

    /**
     * Constructor given a {@link SharedPreferences.OnSharedPreferenceChangeListener}.
     * <br>
     * <b>If <i>poListener</i> is null, {@link DefaultPreferenceChangeListener} will be used instead.</b>
     * @param poListener Preferences change listener that will be used with this Fragment
     */
    protected PreferencesFragment(SharedPreferences.OnSharedPreferenceChangeListener poListener) {
        if(poListener == null) {
            coListener = new DefaultPreferenceChangeListener();
        } else {
            coListener = poListener;
        }
    } /* PreferencesFragment */

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle poSavedInstanceState) {
        // super.onCreate must run first; it creates the preference manager that
        // addPreferencesFromResource relies on.
        super.onCreate(poSavedInstanceState);
        // Build the preferences from definition
        this.addPreferencesFromResource(R.xml.preferences);

    } /* onCreate */

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle poSavedInstanceState) {
        super.onActivityCreated(poSavedInstanceState);
        Activity loActivity = this.getActivity();

        // Display version
        Preference loAppVersionPref = this.findPreference("application_version");
        // The "application_version" key must exist in R.xml.preferences. If the package is not
        // found, the summary is left unchanged.
        try {
            // String.valueOf turns a null versionName into "null". For example, versionName "2.1"
            // and build tag "37" give "2.1 build 37".
            loAppVersionPref.setSummary(new StringBuilder(String.valueOf(
                loActivity.getPackageManager().getPackageInfo(
                loActivity.getPackageName(), 0).versionName))
                .append(" build ")
                .append(DiaappApplication.getInstance().getBuildTag())
                .toString()
            );
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do
        }

    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        // Paired with the registration in onResume, so the listener only receives changes while
        // the fragment is resumed.
        super.onPause();
        this.getPreferenceScreen().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(coListener);
    } /* onPause */

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        this.getPreferenceScreen().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(coListener);
    } /* onResume */
} /* PreferencesFragment */
