/*
 * Robolectric tests of the start-up path: a normal launch that ends on MainActivity showing the
 * site's home texts, and a launch with the server down that shows the connection error, then
 * reaches the home screen once the server is up and the dialog's neutral button is clicked.
 */
package net.soltebex.clairobscur.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.EAppURI;
import net.soltebex.clairobscur.R;

/**
 * The start: from the launcher, through the splash and the bootstrap, to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void startsFromTheLauncherToTheHomeOfTheSite() throws Exception {
		AppHost loHost = AppHost.startApp();
		assertEquals(MainActivity.class, loHost.activity.getClass());
		assertTrue(DiaappApplication.getInstance().getAppURI(EAppURI.MAIN_URI).endsWith("/app/mobileroots/home"));
		assertTrue(loHost.texts().containsAll(java.util.Arrays.asList("ClairObscur", "Actualités", "Espace membres")));
		loHost.stopServer();
	}

	@Test
	public void serverDownShowsTheErrorAndClosingItRetries() throws Exception {
		// Unlike startApp, this host is launched before its server is started, so the bootstrap
		// fails and the error dialog appears.
		AppHost loHost = new AppHost();
		loHost.launch();
		AppHost.waitFor(() -> AppHost.dialog() != null);
		assertTrue(loHost.texts().contains(loHost.activity.getString(R.string.error_connect)));
		loHost.comeBack();

		// The server has to be up before the click, because the click retries the connection.
		loHost.startServer();
		((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		loHost.followTo(MainActivity.class);
		assertTrue(loHost.texts().contains("Actualités"));
		loHost.stopServer();
	}
}
