/*
 * Checks the standard ads on pages of the test site. Each test opens a page from the home screen
 * through `open` and reads an ad's colour from the pixel at 1,1 of its image. It compares that
 * colour with the yellow and pink of the served images. The device is turned to landscape either
 * by `turn`, which shows the page again, or through the host's own turn. The side ad of the news
 * page shows one image per orientation and opens its URL when tapped. The dialog ad of the links
 * page closes with its button and is absent in landscape.
 */
package net.soltebex.android.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltebex.android.diaappadsstandard.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The ads of a page, side and dialog, with image ads kept or dropped by their orientation.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Full-alpha ARGB values, the form in which `getPixel` returns a colour.
	 */
	private static final int YELLOW = 0xfffbc02d;
	private static final int PINK = 0xffc2185b;

	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	private AppHost open(String pSText) throws Exception {
		coHost = AppHost.startApp();
		coHost.tap(pSText);
		coHost.follow();
		AppHost.settle();
		return coHost;
	}

	/**
	 * @return the colour of the ad's image
	 */
	private static int colour(View poAd) {
		// The casts require the ad to be an ImageView holding a BitmapDrawable; any other view or
		// drawable fails here.
		return ((BitmapDrawable) ((ImageView) poAd).getDrawable()).getBitmap().getPixel(1, 1);
	}

	/**
	 * Turns the device to landscape: the page is created again, as the system does.
	 */
	private static void turn(AppHost poHost) throws Exception {
		// The qualifier changes the configuration, and the page is then shown again from its own
		// intent so that it is built under it.
		RuntimeEnvironment.setQualifiers("+land");
		poHost.show(poHost.activity.getIntent());
		AppHost.settle();
	}

	@Test
	public void sideAdShowsTheImageOfItsOrientationAndATapOpensItsUrl() throws Exception {
		AppHost loHost = open("Actualités");
		View loAd = loHost.activity.findViewById(R.id.ad_container);
		assertTrue(loAd.isShown());
		// Yellow in portrait and pink once turned: each orientation has its own image.
		assertEquals(YELLOW, colour(loAd));
		loAd.performClick();
		Intent loView = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, loView.getAction());
		// The tap starts a view intent on the ad's URL.
		assertTrue(loView.getDataString().endsWith("/app/web/about.html"));

		turn(loHost);
		loAd = loHost.activity.findViewById(R.id.ad_container);
		assertTrue(loAd.isShown());
		assertEquals(PINK, colour(loAd));
	}

	@Test
	public void dialogAdOpensWithItsImageAndItsButtonClosesIt() throws Exception {
		AppHost loHost = open("Liens");
		Dialog loDialog = AppHost.dialog();
		assertEquals(PINK, colour(loDialog.findViewById(R.id.ad_container)));
		loHost.tap(loHost.activity.getString(R.string.close));
		AppHost.settle();
		assertNull(AppHost.dialog());

		turn(loHost);
		// After it is closed, turning the device brings no dialog back.
		assertNull(AppHost.dialog());
	}

	@Test
	public void dialogAdShowingWhenTheDeviceTurnsIsDroppedByItsCondition() throws Exception {
		AppHost loHost = open("Liens");
		RuntimeEnvironment.setQualifiers("+land");
		// Here the dialog is still open as the device turns. In landscape it is gone while the
		// page's content stays, and turning back keeps the page.
		loHost.turn();
		assertNull(AppHost.dialog());
		assertTrue(loHost.texts().contains("Le site"));
		RuntimeEnvironment.setQualifiers("+port");
		loHost.turn();
		assertTrue(loHost.texts().contains("Le site"));
	}
}
