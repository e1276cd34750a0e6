package net.soltebex.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import net.soltebex.android.layout.fragment.PreferencesFragment;

/**
 * Application preferences screen, used on devices using at least API Level 11: hosts a
 * {@link PreferencesFragment}.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DefaultPreferencesActivity extends Activity {

	@Override
	protected void onCreate(Bundle poSavedInstanceState) {
		super.onCreate(poSavedInstanceState);
		// A recreated activity gets its fragment back from the fragment manager
		if (poSavedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new PreferencesFragment())
					.commit();
		}
	}
}
