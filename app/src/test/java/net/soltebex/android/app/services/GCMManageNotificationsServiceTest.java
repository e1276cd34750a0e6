/*
 * Checks that a device registration made while the server is down is retried by an alarm.
 * Notifications are off in the preferences before the app starts, the server is stopped, and the
 * first entry of the parameters list is clicked. The test then expects an alarm to be scheduled.
 * Once the server is back, firing that alarm and running its service must leave a line in the
 * server's received devices file.
 */
package net.soltebex.android.app.services;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.clairobscur.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The timed retry of a device registration that the server could not be told of.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMManageNotificationsServiceTest {

	private AppHost coHost;

	@After
	public void stopTheStandIn() {
		coHost.stopServer();
	}

	private boolean registered() throws Exception {
		Path loDevices = coHost.site.resolve("_received/devices");
		// A registration counts once the devices file exists and holds at least one line; a
		// missing file means none has arrived yet.
		return Files.exists(loDevices) && !Files.readAllLines(loDevices).isEmpty();
	}

	@Test
	public void registrationMadeWhileTheServerIsDownIsSentByTheAlarmsRetry() throws Exception {
		// This is set before `startApp`, so the app starts with notifications off and the later
		// click is the one that registers the device.
		DiaappApplication.getPreferences().edit().putBoolean("notifications_enabled", false).commit();
		coHost = AppHost.startApp();
		coHost.stopServer();
		shadowOf(coHost.activity).clickMenuItem(R.id.parameters);
		coHost.follow();
		ListView loList = coHost.activity.findViewById(android.R.id.list);
		loList.performItemClick(loList.getChildAt(0), 0, loList.getAdapter().getItemId(0));
		AppHost.runService();

		ShadowAlarmManager loAlarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm loRetry = loAlarms.peekNextScheduledAlarm();
		assertNotNull(loRetry);
		coHost.startServer();
		// The server is started again before the alarm fires, so the retry can reach it.
		loAlarms.fireAlarm(loRetry);
		AppHost.runService();
		// The registration arrives later, so the check is polled. A read failure is rethrown as
		// AssertionError so that it fails the test from inside the lambda.
		AppHost.waitFor(() -> {
			try {
				return registered();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
