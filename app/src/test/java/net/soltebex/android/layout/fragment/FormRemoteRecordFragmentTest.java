/*
 * Fills the contact form through the editors that AppHost finds beside their labels, submits it,
 * and compares what the local server recorded with an expected field map. A second test leaves the
 * required name empty and checks that the page stays open with the invalid-data message and that
 * nothing is recorded. A third test decodes the served contact page directly and looks an item up
 * by its field name. received turns the recorded fields.json into a map whose array values become
 * sets, so the comparison ignores the order of multi-valued fields.
 */
package net.soltebex.android.layout.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.dravevia.JSONArray;
import org.dravevia.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.soltebex.android.dao.JSONRemoteRecordDecoder;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.entities.FormRemoteRecords;
import net.soltebex.android.entities.id.Identifier;
import net.soltebex.android.form.TextSelectFormItemTest;
import net.soltebex.clairobscur.app.AppHost;

/**
 * Forms: the user fills the site's contact form and sends it; the server refuses it without a name.
 */
@RunWith(RobolectricTestRunner.class)
public class FormRemoteRecordFragmentTest {

	@Test
	public void sendsWhatTheUserFilledInEveryItem() throws Exception {
		AppHost loHost = AppHost.startApp();
		// Each editor call finds the view showing the label and returns the next child of the same
		// parent, so every setText below writes into the input placed right after that label.
		Activity loForm = loHost.open("Nous écrire");
		((TextView) loHost.editor("Nom *")).setText("Marie");
		((TextView) loHost.editor("Message")).setText("Bonjour,\nà bientôt & merci");
		((TextView) loHost.editor("Mot de passe")).setText("s3cret");
		((TextView) loHost.editor("Âge")).setText("42");
		((TextView) loHost.editor("Montant")).setText("12.5");
		((TextView) loHost.editor("Date")).setText("01/05/2024");
		((TextView) loHost.editor("Heure")).setText("14:30");
		((TextView) loHost.editor("Rendez-vous")).setText("01/05/2024 14:30");
		// The view showing this label is clicked to tick it; the expected map holds "1" for the
		// newsletter field.
		loHost.view("Recevoir la lettre").performClick();
		Spinner loTopic = (Spinner) loHost.editor("Sujet");
		// The spinner is searched by shown label, while the sent value is "bug", so the form maps
		// its labels to other values when it submits.
		for (int i = 0; i < loTopic.getCount(); i++) {
			if ("Problème".equals(loTopic.getItemAtPosition(i).toString())) {
				loTopic.setSelection(i);
			}
		}
		// The click opens a multi-choice dialog; settle lets it show before AppHost.dialog reads
		// it, since dialog returns null unless the latest dialog is showing.
		loHost.editor("Centres d'intérêt").performClick();
		AppHost.settle();
		ListView loChoices = ((AlertDialog) AppHost.dialog()).getListView();
		for (int i = 0; i < loChoices.getCount(); i++) {
			// Actualités, chosen at first, is left; the two others are taken.
			loChoices.performItemClick(loChoices.getChildAt(i), i, i);
		}
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((ViewGroup) loHost.view("Lyon").getParent()).getChildAt(1).performClick();
		// A city is chosen from the suggestions for the typed prefix: the first suggestion is
		// completed, and the add button puts it into the list sent as city[].
		AutoCompleteTextView loCity = TextSelectFormItemTest.lookUp(loForm, "Tou");
		loCity.setListSelection(0);
		loCity.performCompletion();
		loForm.findViewById(R.id.add_button).performClick();
		((RatingBar) loHost.editor("Votre note")).setRating(4);

		// The submit action sends the form in the background; settle runs the main looper until
		// the task pool is idle, so the toast and finish have happened before the asserts.
		loForm.findViewById(R.id.actionid_formsubmit).performClick();
		AppHost.settle();
		assertEquals(loForm.getString(net.soltebex.android.R.string.saving_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(loForm.isFinishing());
		Map<String, Object> loExpected = new HashMap<String, Object>();
		// Name and value pairs flattened into one array; the loop steps by two to put them into
		// the map. Origin is not typed by the user, so the app adds it to what is sent.
		String[] laSFields = {"name", "Marie", "message", "Bonjour,\nà bientôt & merci", "secret", "s3cret", "age", "42",
			"amount", "12.5", "day", "01/05/2024", "hour", "14:30", "meeting", "01/05/2024 14:30", "newsletter", "1",
			"topic", "bug", "city[]", "31555", "rating", "4", "origin", "android"};
		for (int i = 0; i < laSFields.length; i += 2) {
			loExpected.put(laSFields[i], laSFields[i + 1]);
		}
		// The only array value expected: the two interests still ticked after the dialog, as a set
		// because the recorded order is not checked.
		loExpected.put("interests[]", new HashSet<String>(Arrays.asList("events", "offers")));
		// The server records each accepted submission as a JSON file under _received/forms, at a
		// path built from the form's place in the site.
		assertEquals(loExpected, received(loHost.site.resolve("_received/forms/app/mobileroots/home/contact/1/fields.json")));
		loHost.stopServer();
	}

	@Test
	public void aFormTheServerRefusesShowsTheInvalidDataMessage() throws Exception {
		AppHost loHost = AppHost.startApp();
		Activity loForm = loHost.open("Nous écrire");
		((TextView) loHost.editor("Message")).setText("Sans nom");

		loForm.findViewById(R.id.actionid_formsubmit).performClick();
		AppHost.settle();
		assertTrue(loHost.texts().contains(loForm.getString(net.soltebex.android.R.string.error_form_invalid_data)));
		assertFalse(loForm.isFinishing());
		// The refused form leaves no forms folder at all, so the server recorded nothing.
		assertFalse(Files.exists(loHost.site.resolve("_received/forms")));
		loHost.stopServer();
	}

	/**
	 * @return the fields that the stand-in keeps, the values given more than once as a set
	 */
	@Test
	public void eachItemIsFoundByItsFieldName() throws Exception {
		// The page is read from the source copy of the site, relative to the working directory,
		// and decoded without any server.
		FormRemoteRecords loForm = JSONRemoteRecordDecoder.extractForm(Identifier.parseURI("diasite:http://localhost/contact.json"),
				new JSONObject(Files.readString(Paths.get("..", "stubs", "site", "app", "mobileroots", "home", "contact.json"))));
		assertEquals("message", loForm.getFormField("message").getFieldValue(FormRemoteRecord.RECORDFIELD_FIELD_NAME));
	}

	/**
	 * Reads each key of the recorded JSON: when optJSONArray gives null the value is read as a
	 * plain string, otherwise the inner loop copies its elements into a set. For example
	 * {"a":"x","b":["p","q","p"]} gives {a=x, b=[p, q]}, duplicates collapsing.
	 */
	static Map<String, Object> received(Path poFields) throws Exception {
		JSONObject loSent = new JSONObject(Files.readString(poFields));
		Map<String, Object> loFields = new HashMap<String, Object>();
		for (Iterator<String> loIt = loSent.keys(); loIt.hasNext();) {
			String lSKey = loIt.next();
			JSONArray loValues = loSent.optJSONArray(lSKey);
			HashSet<String> loSet = new HashSet<String>();
			for (int i = 0; loValues != null && i < loValues.length(); i++) {
				loSet.add(loValues.getString(i));
			}
			loFields.put(lSKey, loValues == null ? loSent.getString(lSKey) : loSet);
		}
		return loFields;
	}
}
