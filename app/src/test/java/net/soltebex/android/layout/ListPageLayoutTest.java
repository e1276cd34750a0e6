/*
 * Drives the app through AppHost against the local content server to check how list pages open
 * their rows. A default list opens the tapped news item in a ViewPager at that item's position. A
 * list of root rows opens an inline web page, a URL loaded in a WebView, and an external browser
 * intent. On a sw600dp screen a tap keeps the list activity in front and shows the record beside
 * the list. Each test keeps its host in coHost so that the @After method stops that host's server.
 */
package net.soltebex.android.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.soltebex.android.app.ViewPagedRemoteRecordActivity;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The page layout "list" opened from the home screen, with its items layouts, and the records that
 * its rows open.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPageLayoutTest {
	/**
	 * Assigned by each test from AppHost.startApp; stopServer reads it after the test to free the
	 * server's port for the next one.
	 */
	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	@Test
	public void defaultRowsOpenTheirNewsInThePager() throws Exception {
		coHost = AppHost.startApp();
		coHost.open("Actualités");
		assertTrue(coHost.texts().containsAll(Arrays.asList("Actualités", "Ouverture du marché de nuit",
				"Chaque vendredi soir, place de l'Horloge.", "Éclipse de lune", "Rendez-vous au belvédère à 21 h.")));

		// open taps the row, waits for the activity it starts, creates it and settles, so
		// coHost.activity is the record page afterwards.
		coHost.open("Éclipse de lune");
		assertEquals(ViewPagedRemoteRecordActivity.class, coHost.activity.getClass());
		// The pager starts on the tapped item, the list's second row, hence index 1 rather than 0.
		assertEquals(1, coHost.view(ViewPager.class).getCurrentItem());
		assertTrue(coHost.texts().containsAll(Arrays.asList("Le belvédère", "Rendez-vous au belvédère à 21 h, jumelles conseillées.\n\n")));
	}

	@Test
	public void rootRowsOpenWebPagesAndLinks() throws Exception {
		coHost = AppHost.startApp();
		// Kept because open replaces coHost.activity with the page it starts; the later steps put
		// the list back in front through this reference.
		Activity loList = coHost.open("Liens");
		assertTrue(coHost.texts().containsAll(Arrays.asList("Liens", "À propos", "Le site", "Ouvrir dans le navigateur")));

		coHost.open("À propos");
		assertTrue(coHost.texts().contains("À propos"));
		// The inline page reaches the WebView as data with a base URL, not as a URL, so its HTML
		// is read from the shadow's last loadDataWithBaseURL call.
		String lSPage = shadowOf(coHost.view(WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(lSPage, lSPage.contains("background:#FFF8E1") && lSPage.contains("<h1>ClairObscur</h1>"));

		// tap and view search only coHost.activity, so the list must be in front again before its
		// next row can be found.
		coHost.activity = loList;
		coHost.open("Le site");
		assertTrue(shadowOf(coHost.view(WebView.class)).getLastLoadedUrl().endsWith("/app/web/about.html"));

		coHost.activity = loList;
		// tap rather than open, because this row starts an activity outside the app; the intent is
		// read from the shadow application instead of being created.
		coHost.tap("Ouvrir dans le navigateur");
		Intent loView = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, loView.getAction());
		assertTrue(loView.getDataString().endsWith("/app/web/about.html"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void onALargeScreenRowsOpenTheirRecordBesideTheList() throws Exception {
		coHost = AppHost.startApp();
		Activity loList = coHost.open("Liens");
		// Only tap, with no follow: on this screen size no activity is expected, and settle lets
		// the record load in place.
		coHost.tap("Éclipse de lune");
		AppHost.settle();
		assertSame(loList, coHost.activity);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The row just tapped, at position 3, stays checked in the list that remains shown.
		assertTrue(coHost.view(ListView.class).isItemChecked(3));
		assertTrue(coHost.texts().containsAll(Arrays.asList("Liens", "À propos", "Éclipse de lune", "Le belvédère")));
	}
}
