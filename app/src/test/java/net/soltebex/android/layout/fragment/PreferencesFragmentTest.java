package net.soltebex.android.layout.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.clairobscur.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The preferences screen: its notifications switch registers the device at the server, or not.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {

	private AppHost coHost;

	@After
	public void stopTheStandIn() {
		coHost.stopServer();
	}

	private boolean registered() {
		try {
			Path loDevices = coHost.site.resolve("_received/devices");
			return Files.exists(loDevices) && !Files.readAllLines(loDevices).isEmpty();
		} catch (IOException leRead) {
			throw new AssertionError(leRead);
		}
	}

	@Test
	public void notificationsSwitchUnregistersAndRegistersTheDevice() throws Exception {
		// The setting of how long a registration holds (a day): the app has no resource for it, and
		// a registration already expired counts as none to unregister
		DiaappApplication.getPreferences().edit().putInt("config_gcm_expiry_time_ms", 86400000).commit();
		coHost = AppHost.startApp();
		AppHost.waitFor(this::registered);
		shadowOf(coHost.activity).clickMenuItem(R.id.parameters);
		coHost.follow();
		ListView loList = coHost.activity.findViewById(android.R.id.list);
		loList.performItemClick(loList.getChildAt(0), 0, loList.getItemIdAtPosition(0));
		AppHost.waitFor(() -> !registered());
		loList.performItemClick(loList.getChildAt(0), 0, loList.getItemIdAtPosition(0));
		AppHost.waitFor(this::registered);
	}
}
