package net.soltebex.clairobscur.layout.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.soltebex.clairobscur.app.AppHost;

/**
 * The home screen, the app's own icons list: a button per item of the home record, three a row, and
 * a tap that opens the item.
 */
@RunWith(RobolectricTestRunner.class)
public class IconsListRemoteRecordFragmentTest {
	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	@Test
	public void aButtonPerItemOpensItsRecord() throws Exception {
		coHost = AppHost.startApp();
		Button loNotes = coHost.view(Button.class, "Mes notes");
		assertEquals(Color.BLACK, loNotes.getShadowColor());
		LinearLayout loRows = (LinearLayout) loNotes.getParent().getParent();
		assertEquals(4, loRows.getChildCount());
		assertEquals(1, ((LinearLayout) loRows.getChildAt(3)).getChildCount());

		coHost.open("Mes notes");
		assertTrue(coHost.texts().containsAll(Arrays.asList("Mes notes", "Acheter des bougies", "Réserver au café")));
	}
}
