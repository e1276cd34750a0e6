/*
 * Switches the GPS provider through the LocationManager shadow and opens the report page to check
 * what it needs first. While GPS is off, a dialog asks for it and its positive button starts the
 * location settings; with GPS on, the form shows with no dialog. Editing report.json turns the
 * need into an advised one, which can be dismissed for good, or into an unknown function, which
 * makes the page fail with the internal error. Each test edits the served site after start and
 * before opening the page.
 */
package net.soltebex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltebex.android.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The functions that a page needs: the site's report form needs the GPS.
 */
@RunWith(RobolectricTestRunner.class)
public class RequiredFunctionCheckerTest {

	@Test
	public void aPageNeedingTheGpsLeadsToItsSettingsWhileItIsOff() throws Exception {
		AppHost loHost = AppHost.startApp();
		Activity loHome = loHost.activity;
		// Set before open, since the check runs while the page loads.
		gps(false);
		loHost.open("Signaler un lieu");
		assertTrue(loHost.texts().containsAll(Arrays.asList(loHome.getString(R.string.dialog_required_title),
			loHome.getString(R.string.required_function_location_gps))));
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// settle lets the click's work finish, so the settings intent is recorded before it is
		// read.
		AppHost.settle();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS",
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		// The report page is finished and home put back in front, so open can find the home row
		// again.
		loHost.activity.finish();
		loHost.activity = loHome;
		gps(true);
		loHost.open("Signaler un lieu");
		// null here means no dialog is showing, because AppHost.dialog returns null for a latest
		// dialog that was closed.
		assertNull(AppHost.dialog());
		assertTrue(loHost.texts().containsAll(Arrays.asList("Objet", "Position", "Direction")));
		loHost.stopServer();
	}

	@Test
	public void anAdvisedFunctionIgnoredForGoodIsNotAskedAgain() throws Exception {
		AppHost loHost = AppHost.startApp();
		Activity loHome = loHost.activity;
		// The page is edited after start but before it is opened, so the first load reads the
		// advised form of the need.
		edit(loHost.site.resolve("app/mobileroots/home/report.json"), "reqcheckfunction", "optcheckfunction");
		gps(false);
		loHost.open("Signaler un lieu");
		// Ticking remember before refusing makes the app skip the question on the next open.
		AppHost.dialog().findViewById(R.id.check_remember).performClick();
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		assertNull(AppHost.dialog());

		loHost.activity.finish();
		loHost.activity = loHome;
		loHost.open("Signaler un lieu");
		assertNull(AppHost.dialog());
		loHost.stopServer();
	}

	@Test
	public void anUnknownFunctionIsALoadError() throws Exception {
		AppHost loHost = AppHost.startApp();
		// An unknown function name makes the page fail to load, and the internal error text is
		// shown.
		edit(loHost.site.resolve("app/mobileroots/home/report.json"), "LOCATION_GPS", "TELEPATHY");
		loHost.open("Signaler un lieu");
		assertTrue(loHost.texts().contains(loHost.activity.getString(R.string.error_internal)));
		loHost.stopServer();
	}

	private static void gps(boolean pbOn) {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
			.setProviderEnabled(LocationManager.GPS_PROVIDER, pbOn);
	}

	/** Changes a page of the served copy of the site. */
	private static void edit(Path poRecord, String pSText, String pSReplacement) throws Exception {
		// Unlike AppHost.change, this replaces every occurrence and leaves the file's modification
		// date as the write sets it.
		Files.writeString(poRecord, Files.readString(poRecord).replace(pSText, pSReplacement));
	}
}
