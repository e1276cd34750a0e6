package net.soltebex.android.layout.fragment;

import static org.junit.Assert.assertFalse;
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

	/**
	 * @return whether no registration or unregistration of the app runs, whose end stores its outcome
	 */
	private static boolean done() {
		return Thread.getAllStackTraces().keySet().stream().noneMatch(loThread -> "GCM-Registration".equals(loThread.getName()));
	}

	@Test
	public void notificationsSwitchUnregistersAndRegistersTheDevice() throws Exception {
		coHost = AppHost.startApp();
		AppHost.waitFor(() -> registered() && done());
		shadowOf(coHost.activity).clickMenuItem(R.id.parameters);
		coHost.follow();
		ListView loList = coHost.activity.findViewById(android.R.id.list);
		loList.performItemClick(loList.getChildAt(0), 0, loList.getItemIdAtPosition(0));
		AppHost.waitFor(() -> !registered() && done());
		loList.performItemClick(loList.getChildAt(0), 0, loList.getItemIdAtPosition(0));
		AppHost.waitFor(() -> registered() && done());

		// Started again within the expiry: the registration holds, none is sent
		Files.delete(coHost.site.resolve("_received/devices"));
		coHost.launch();
		coHost.followTo(DiaappApplication.getInstance().getHomeActivityClass());
		AppHost.waitFor(PreferencesFragmentTest::done);
		assertFalse(registered());
	}
}
