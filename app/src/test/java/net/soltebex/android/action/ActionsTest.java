/*
 * Robolectric tests that start the app through AppHost and tap their way to a page. They then run
 * the record's menu actions and a list's selection actions, and check the intents started, the
 * files left on the served site, the toasts and whether the activity finishes. Each test keeps its
 * AppHost in a field so that the server it started is stopped afterwards. AppHost.settle follows
 * each step that posts work, so later assertions see that work's result.
 */
package net.soltebex.android.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.Menu;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.soltebex.android.app.SearchResultActivity;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The record's actions as menu items, and the item actions of a list, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	/**
	 * Set by open, which every test here calls, so stopServer always has a host to stop.
	 */
	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	/**
	 * Pops the next intent the application recorded as started, so each call returns a newer one;
	 * Robolectric gives null when no activity was started since the last call.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Starts the app, then for each text in turn taps it, follows to the activity the tap opened
	 * and settles. For example, open("Annuaire", "Atelier Pénombre") ends on the record two taps
	 * deep.
	 */
	private AppHost open(String... paSTexts) throws Exception {
		AppHost loHost = coHost = AppHost.startApp();
		for (String lSText : paSTexts) {
			loHost.tap(lSText);
			loHost.follow();
			AppHost.settle();
		}
		return loHost;
	}

	/**
	 * Installs an application that navigates to the place of the URI.
	 */
	private static Intent navigationApp(String pSURI) {
		// The resolve entry is added for exactly this VIEW intent, so the package manager reports
		// an application that can handle this URI.
		Intent loNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse(pSURI));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(loNavigation, new ResolveInfo());
		return loNavigation;
	}

	/**
	 * Runs the first item whose title equals the text exactly, by its id. A title that is not
	 * found fails the test instead of passing silently.
	 */
	private static void click(Menu poMenu, String pSTitle) {
		for (int i = 0; i < poMenu.size(); i++) {
			if (pSTitle.equals(poMenu.getItem(i).getTitle().toString())) {
				poMenu.performIdentifierAction(poMenu.getItem(i).getItemId(), 0);
				AppHost.settle();
				return;
			}
		}
		throw new AssertionError("No menu item " + pSTitle);
	}

	@Test
	public void showRecordOpensItsTargetWithItsLayout() throws Exception {
		// The menu item opens the linked page in a new activity, and the extra checked is the
		// layout id that activity was started with.
		AppHost loHost = open("Actualités");
		click(loHost.menu(), "Nous écrire");
		loHost.follow();
		AppHost.settle();
		assertTrue(loHost.texts().contains("Nous écrire"));
		assertEquals("form", loHost.activity.getIntent().getStringExtra("net.soltebex.android:extra_layout_id"));
	}

	@Test
	public void shareOpensTheChooserWithSubjectAndMessage() throws Exception {
		AppHost loHost = open("Actualités", "Ouverture du marché de nuit");
		click(loHost.menu(), "Partager");
		// Share wraps an ACTION_SEND intent in a chooser, so the send intent is read from the
		// chooser's EXTRA_INTENT.
		Intent loChooser = started();
		assertEquals(Intent.ACTION_CHOOSER, loChooser.getAction());
		Intent loSend = loChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, loSend.getAction());
		assertEquals(loHost.activity.getString(R.string.share_subject), loSend.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(loSend.getStringExtra(Intent.EXTRA_TEXT).contains("/app/web/about.html"));
	}

	@Test
	public void navigationGoesToTheLocationAlsoOnceTheStateIsRestored() throws Exception {
		AppHost loHost = open("Annuaire", "Atelier Pénombre");
		// Without an application for the navigation URI, the record offers no navigation item.
		// Once one is registered, invalidateOptionsMenu builds the menu again so that the item
		// appears.
		assertNull(loHost.menu().findItem(R.id.actionid_navigation));
		Intent loNavigation = navigationApp("google.navigation:q=45.7676,4.8344");
		loHost.activity.invalidateOptionsMenu();
		AppHost.settle();
		click(loHost.menu(), "Itinéraire");
		assertEquals(loNavigation.getData(), started().getData());

		// The process ends and the page comes back from its state, which went through a parcel.
		Bundle loState = new Bundle();
		// Writing the state to a parcel and reading it back loses anything that can't be parceled.
		// The activity is then built anew from the same intent and that state, and its navigation
		// item must still start the same URI.
		new Instrumentation().callActivityOnSaveInstanceState(loHost.activity, loState);
		Parcel loParcel = Parcel.obtain();
		loParcel.writeBundle(loState);
		loParcel.setDataPosition(0);
		loState = loParcel.readBundle(getClass().getClassLoader());
		loHost.activity = Robolectric.buildActivity(loHost.activity.getClass(), loHost.activity.getIntent()).setup(loState).get();
		AppHost.settle();
		click(loHost.menu(), "Itinéraire");
		assertEquals(loNavigation.getData(), started().getData());
	}

	/**
	 * Taps the delete action and answers its confirmation with the button.
	 */
	private static void delete(AppHost poHost, int piButton) throws Exception {
		// Delete asks for confirmation first; the button pressed decides whether the server is
		// asked to delete.
		click(poHost.menu(), "Supprimer");
		((AlertDialog) AppHost.dialog()).getButton(piButton).performClick();
	}

	private static void assertDeletedAndClosed(AppHost poHost) {
		// Deletion runs in the background, so this waits for the page to finish before checking
		// that the record's file is gone and that the done toast was the last shown.
		AppHost.waitFor(() -> poHost.activity.isFinishing());
		assertFalse(Files.exists(poHost.site.resolve("app/mobileroots/home/notes/1.json")));
		assertEquals(poHost.activity.getString(R.string.action_delete_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAsksThenTheServerDeletesAndThePageCloses() throws Exception {
		AppHost loHost = open("Mes notes", "Acheter des bougies");
		// A negative answer leaves both the file and the page as they were.
		delete(loHost, DialogInterface.BUTTON_NEGATIVE);
		AppHost.settle();
		assertTrue(Files.exists(loHost.site.resolve("app/mobileroots/home/notes/1.json")));
		assertFalse(loHost.activity.isFinishing());

		delete(loHost, DialogInterface.BUTTON_POSITIVE);
		assertDeletedAndClosed(loHost);
	}

	@Test
	public void deleteFailedForTheServerIsTriedAgain() throws Exception {
		AppHost loHost = open("Mes notes", "Acheter des bougies");
		// With the server stopped, the delete ends in the connection-error toast and the page
		// stays open. The second try, after the server restarts, must still work.
		loHost.stopServer();
		delete(loHost, DialogInterface.BUTTON_POSITIVE);
		AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(loHost.activity.getString(R.string.error_connect), ShadowToast.getTextOfLatestToast());
		assertFalse(loHost.activity.isFinishing());

		loHost.startServer();
		delete(loHost, DialogInterface.BUTTON_POSITIVE);
		assertDeletedAndClosed(loHost);
	}

	@Test
	public void removeItemDeletesEachSelectedItemAndRefreshesTheList() throws Exception {
		AppHost loHost = open("Mes notes");
		// Checking the first row starts the list's choice action mode, and tapping another row
		// adds it to the selection.
		ListView loList = (ListView) loHost.activity.findViewById(android.R.id.list);
		loList.setItemChecked(0, true);
		loHost.tap("Réserver au café");
		// AbsListView keeps that mode in the private field mChoiceActionMode, which is read by
		// reflection to reach the mode's menu.
		Field loMode = AbsListView.class.getDeclaredField("mChoiceActionMode");
		loMode.setAccessible(true);
		click(((android.view.ActionMode) loMode.get(loList)).getMenu(), "Supprimer");
		((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the list is reloaded without the first item, then checks that the unselected
		// note remains, that the tapped one is gone, and that only 2.json is left in the notes
		// folder.
		AppHost.waitFor(() -> !loHost.texts().contains("Acheter des bougies"));
		AppHost.settle();
		List<String> loTexts = loHost.texts();
		assertTrue(loTexts.contains("Appeler l'atelier"));
		assertFalse(loTexts.contains("Réserver au café"));
		assertEquals(Arrays.asList("2.json"), Arrays.asList(loHost.site.resolve("app/mobileroots/home/notes").toFile().list()));
	}

	@Test
	public void searchListsTheItemsOfThePageWhoseFilterFieldHoldsTheQuery() throws Exception {
		AppHost loHost = open("Actualités");
		// Submitting the query through the menu's SearchView starts the search result activity,
		// which lists only the matching news item.
		SearchView loSearch = (SearchView) loHost.menu().findItem(R.id.actionid_search).getActionView();
		loSearch.setQuery("lune", true);
		Activity loResult = loHost.follow();
		AppHost.settle();
		assertEquals(SearchResultActivity.class, loResult.getClass());
		List<String> loTexts = loHost.texts();
		assertTrue(loTexts.contains("Éclipse de lune"));
		assertFalse(loTexts.contains("Ouverture du marché de nuit"));
	}

	@Test
	public void compositeActionsShowTheirSubActions() throws Exception {
		// The navigation app is registered before the record opens, so the menu built on the first
		// pass already holds navigation next to share.
		Intent loNavigation = navigationApp("google.navigation:q=45.758,4.832");
		AppHost loHost = open("Annuaire", "Boulangerie Lumière");
		click(loHost.menu(), "Partager");
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());
		click(loHost.menu(), "Itinéraire");
		assertEquals(loNavigation.getData(), started().getData());
	}
}
