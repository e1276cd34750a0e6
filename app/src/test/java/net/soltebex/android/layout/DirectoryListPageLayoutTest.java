/*
 * Checks the directorylist page layout. Opening Annuaire from the home screen shows the entries
 * grouped under letter headers, with fast scroll on. Tapping an entry opens its company card with
 * category, description, address and phone. A directory whose items list is emptied shows the
 * no-entries text.
 */
package net.soltebex.android.layout;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.soltebex.clairobscur.app.AppHost;

/**
 * The page layout "directorylist" opened from the home screen, and the company card that its rows
 * open.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryListPageLayoutTest {
	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	@Test
	public void rowsInSectionsOpenTheirCompanyCard() throws Exception {
		coHost = AppHost.startApp();
		coHost.open("Annuaire");
		assertTrue(coHost.texts().containsAll(Arrays.asList("Annuaire", "A", "Atelier Pénombre", "Encadrement et dorure",
				"B", "Boulangerie Lumière", "C", "Café de l'Aube")));
		// Fast scroll is expected on for the sectioned list.
		assertTrue(coHost.view(ListView.class).isFastScrollEnabled());

		coHost.open("Atelier Pénombre");
		// The description ends with two line breaks and the address spans two lines; the texts
		// must match them exactly.
		assertTrue(coHost.texts().containsAll(Arrays.asList("Atelier Pénombre", "Catégorie : Artisan",
				"Encadrement et dorure à la feuille.\n\n", "3 rue des Ombres\n69001 Lyon France", "Tél. : +33 4 00 00 00 01")));
	}

	@Test
	public void anEmptyDirectoryShowsThatItHasNoEntries() throws Exception {
		coHost = AppHost.startApp();
		// Empties items and moves the old entries under another key, which leaves the JSON valid
		// but with no entries.
		coHost.change("app/mobileroots/home/companies.json", "\"items\": [", "\"items\": [], \"former\": [");
		coHost.open("Annuaire");
		assertTrue(coHost.texts().containsAll(Arrays.asList("Annuaire", "Aucun élément")));
	}
}
