/*
 * Checks what a page shows depending on how its record loads. A page loaded again with unchanged
 * data keeps the same row objects, and it shows edited data once the served file changes. A failed
 * connection shows the connect error, whose dialog button ends the page. A links record relabelled
 * with the news layout shows the internal error instead of its content. Each test starts its own
 * app host, and its server is stopped afterwards.
 */
package net.soltebex.android.app.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.soltebex.android.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * What a page shows when its record loads again unchanged or changed, or fails to load.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractRemoteRecordLoaderCallbacksTest {
	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	@Test
	public void aPageLoadedAgainIsKeptUnchangedAndShowsItsChanges() throws Exception {
		coHost = AppHost.startApp();
		coHost.open("Actualités");
		Object loRow = coHost.view(ListView.class).getItemAtPosition(0);
		coHost.comeBack();
		// The check is for the same instance, not just an equal one: unchanged data must not
		// rebuild the list's rows.
		assertSame(loRow, coHost.view(ListView.class).getItemAtPosition(0));

		// The served file is edited between the two returns, so only the second return sees new
		// data.
		coHost.change("app/mobileroots/home/news.json", "Ouverture du marché de nuit", "Marché de nuit reporté");
		coHost.comeBack();
		assertTrue(coHost.texts().contains("Marché de nuit reporté"));
	}

	@Test
	public void aRecordThatFailsToLoadShowsTheErrorAndEndsItsPage() throws Exception {
		coHost = AppHost.startApp();
		// Stopping the server before opening makes the load fail with the connect error.
		coHost.stopServer();
		coHost.open("Actualités");
		assertTrue(coHost.texts().contains(coHost.activity.getString(R.string.error_connect)));
		((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.settle();
		// The dialog's neutral button ends the page instead of leaving it empty.
		assertTrue(coHost.activity.isFinishing());
	}

	@Test
	public void aRecordThatNoDaoReadsShowsTheInternalError() throws Exception {
		coHost = AppHost.startApp();
		// Swaps the link layout of the links record for news, so the page opened from it gets data
		// of a layout it does not read.
		coHost.change("app/mobileroots/home/links.json", "\"layout\": \"link\"", "\"layout\": \"news\"");
		coHost.open("Liens");
		coHost.open("Ouvrir dans le navigateur");
		assertTrue(coHost.texts().contains(coHost.activity.getString(R.string.error_internal)));
		// The error replaces the page's content.
		assertFalse(coHost.texts().contains("Ouvrir dans le navigateur"));
	}
}
