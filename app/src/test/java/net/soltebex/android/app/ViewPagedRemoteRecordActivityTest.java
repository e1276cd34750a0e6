/*
 * Robolectric tests of ViewPagedRemoteRecordActivity. One test makes opening a record fail with a
 * connection error, lets the list load again, retries from the error dialog and swipes to the next
 * record. The other starts the activity with no list and expects the internal-error text.
 */
package net.soltebex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltebex.android.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * Swiping between the records of a list, and the retry that the connection error offers.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPagedRemoteRecordActivityTest {
	private static final String LIST = "app/mobileroots/home/notes.json";

	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	@Test
	public void retryAfterAConnectionErrorShowsTheRecordsToSwipe() throws Exception {
		coHost = AppHost.startApp();
		coHost.open("Mes notes");
		// The list now needs a session, and the identification service can't be reached.
		coHost.change(LIST, "{", "{\"needsession\": true,");
		// Binding to port 0 gets a free port, and the socket is closed when the try ends, so
		// connections to that port are refused.
		int liClosedPort;
		try (ServerSocket loSocket = new ServerSocket(0)) {
			liClosedPort = loSocket.getLocalPort();
		}
		// The saved account makes the app try to identify, and it does so at the closed port.
		DiaappApplication.getPreferences().edit().putString("account_login", "marie").putString("account_password", "clair0bscur")
				.putString("config_auth_uri", "diasite:http://localhost:" + liClosedPort + "/app/auth").commit();

		coHost.open("Acheter des bougies");
		assertEquals(ViewPagedRemoteRecordActivity.class, coHost.activity.getClass());
		assertTrue(coHost.texts().contains(coHost.activity.getString(R.string.error_connect)));

		// The session requirement is taken out before the retry, so the retry can load the list.
		coHost.change(LIST, "{\"needsession\": true,", "{");
		((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.settle();
		assertTrue(coHost.texts().contains("Pour la soirée de vendredi."));
		// Only the first record's text shows until the pager moves to the second page.
		assertFalse(coHost.texts().contains("Une table pour quatre, samedi à 19 h."));

		coHost.view(ViewPager.class).setCurrentItem(1);
		AppHost.settle();
		assertTrue(coHost.texts().contains("Une table pour quatre, samedi à 19 h."));
	}

	@Test
	public void withoutAListToShowItTellsTheInternalError() throws Exception {
		coHost = new AppHost();
		// The intent carries no extras, so the activity has no list to show.
		coHost.show(new Intent(RuntimeEnvironment.getApplication(), ViewPagedRemoteRecordActivity.class));
		AppHost.settle();
		assertTrue(coHost.texts().contains(coHost.activity.getString(R.string.error_internal)));
	}
}
