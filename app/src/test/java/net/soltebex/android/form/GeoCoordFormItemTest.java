/*
 * Checks the geocoord item of the report form in two steps on one form. Submitting before any
 * location shows the GPS timeout error and sends nothing. After `fix` simulates a GPS location,
 * the same submit ends the form, and the server receives the position as
 * longitude;latitude;altitude. `fix` is shared with the other form tests, which need a fix before
 * they can submit.
 */
package net.soltebex.android.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.nio.file.Files;

import org.dravevia.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The geocoord item of the site's report form: refused without a GPS fix, sent as lon;lat;alt once
 * the fix has come.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoCoordFormItemTest {

	@Test
	public void theGpsFixIsSentAndNoFixRefuses() throws Exception {
		AppHost loHost = AppHost.startApp();
		Activity loForm = loHost.open("Signaler un lieu");
		loForm.findViewById(R.id.actionid_formsubmit).performClick();
		AppHost.settle();
		assertTrue(loHost.texts().contains(loForm.getString(net.soltebex.android.diaappmap.R.string.error_formitem_geocoord_gps_timeout)));
		// No `_received/forms` folder means the form never reached the server.
		assertFalse(Files.exists(loHost.site.resolve("_received/forms")));
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		// The altitude has a fraction so the sent text shows it unrounded: 170.5.
		fix(45.764, 4.8357, 170.5);
		loForm.findViewById(R.id.actionid_formsubmit).performClick();
		AppHost.settle();
		assertTrue(loForm.isFinishing());
		JSONObject loSent = new JSONObject(Files.readString(loHost.site.resolve("_received/forms/app/mobileroots/home/report/1/fields.json")));
		// Longitude comes first: latitude 45.764 and longitude 4.8357 give 4.8357;45.764;170.5.
		assertEquals("4.8357;45.764;170.5", loSent.getString("where"));
		loHost.stopServer();
	}

	/**
	 * The GPS gets a fix, and the app its location.
	 */
	static void fix(double pdLatitude, double pdLongitude, double pdAltitude) {
		Location loFix = new Location(LocationManager.GPS_PROVIDER);
		loFix.setLatitude(pdLatitude);
		loFix.setLongitude(pdLongitude);
		loFix.setAltitude(pdAltitude);
		// An accuracy and the current time are set, so the location is a complete and current fix.
		loFix.setAccuracy(5);
		loFix.setTime(System.currentTimeMillis());
		// `simulateLocation` hands the location to the app's registered location listeners, and
		// `settle` lets the app process it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loFix);
		AppHost.settle();
	}
}
