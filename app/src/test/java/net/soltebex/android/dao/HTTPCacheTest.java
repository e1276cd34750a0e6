package net.soltebex.android.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.soltebex.clairobscur.app.AppHost;

/**
 * A page loaded again: from the cache while its Last-Modified stays, from the server once it moves.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPCacheTest {
	private static final String NEWS = "app/mobileroots/home/news.json";

	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	@Test
	public void aPageOpenedAgainComesFromTheCacheUntilItsDateMoves() throws Exception {
		coHost = AppHost.startApp();
		Activity loHome = coHost.activity;
		coHost.open("Actualités");

		// Another title under the same date: the server answers 304, and the page kept is shown.
		Files.setLastModifiedTime(coHost.site.resolve(NEWS), coHost.change(NEWS, "Ouverture du marché de nuit", "Marché de nuit reporté"));
		coHost.activity = loHome;
		coHost.open("Actualités");
		assertTrue(coHost.texts().contains("Ouverture du marché de nuit"));

		coHost.change(NEWS, "Éclipse de lune", "Éclipse totale");
		coHost.activity = loHome;
		coHost.open("Actualités");
		assertTrue(coHost.texts().containsAll(Arrays.asList("Marché de nuit reporté", "Éclipse totale")));
		assertFalse(coHost.texts().contains("Ouverture du marché de nuit"));
	}
}
