package net.soltebex.android.app;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.util.DefaultPreferenceChangeListener;

/**
 * Application preferences screen, used on devices below API Level 11 (where
 * {@link net.soltebex.android.layout.fragment.PreferencesFragment} is not available).
 */
public class DefaultPreferencesActivityV4 extends PreferenceActivity {
	/**
	 * Listener of the preference changes, registered while the activity is resumed
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener coListener = new DefaultPreferenceChangeListener();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle poSavedInstanceState) {
		super.onCreate(poSavedInstanceState);
		// Build the preferences from definition
		addPreferencesFromResource(R.xml.preferences);

		// Display version
		try {
			findPreference("application_version").setSummary(new StringBuilder(String.valueOf(
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName))
					.append(" build ")
					.append(DiaappApplication.getInstance().getBuildTag())
					.toString());
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing to do
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(coListener);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(coListener);
	}
}
