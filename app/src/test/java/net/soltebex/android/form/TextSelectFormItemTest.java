package net.soltebex.android.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The list_text item: from the third letter typed, the server's matching labels are offered, and
 * only one of them can be added.
 */
@RunWith(RobolectricTestRunner.class)
public class TextSelectFormItemTest {

	@Test
	public void theThirdLetterLooksUpTheServerAndOffersItsMatches() throws Exception {
		AppHost loHost = AppHost.startApp();
		Activity loForm = loHost.open("Nous écrire");
		AutoCompleteTextView loCity = lookUp(loForm, "Pa");
		assertEquals(0, loCity.getAdapter().getCount());

		lookUp(loForm, "Par");
		assertTrue(loCity.isPopupShowing());
		assertEquals(Arrays.asList("Paris", "Paray-le-Monial"), labels(loCity.getAdapter()));
		loCity.setText("Parme");
		loForm.findViewById(R.id.add_button).performClick();
		assertSame(loCity, loHost.view("Parme"));
		loCity.setText("Paray-le-Monial");
		loForm.findViewById(R.id.add_button).performClick();
		assertNotNull(loHost.view("Paray-le-Monial"));
		assertFalse(loCity.isPopupShowing());
		loHost.stopServer();
	}

	/**
	 * Types the text in the list_text item of the form in front, the window focused as the user's
	 * is, and waits for the look-up that it starts.
	 */
	public static AutoCompleteTextView lookUp(Activity poForm, String pSText) {
		View loWindow = poForm.getWindow().getDecorView();
		loWindow.getViewRootImpl().windowFocusChanged(true);
		loWindow.getViewRootImpl().dispatchAppVisibility(true);
		AutoCompleteTextView loInput = poForm.findViewById(R.id.text_input);
		loInput.requestFocus();
		loInput.setText(pSText);
		AppHost.settle();
		return loInput;
	}

	private static List<String> labels(ListAdapter poAdapter) {
		List<String> loLabels = new ArrayList<String>();
		for (int i = 0; i < poAdapter.getCount(); i++) {
			loLabels.add(poAdapter.getItem(i).toString());
		}
		return loLabels;
	}
}
