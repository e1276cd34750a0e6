package net.soltebex.android.layout.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.clairobscur.app.AppHost;

/**
 * The web page of a record, kept by its fragment across a turn of the device.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRemoteRecordFragmentTest {
	private AppHost coHost;

	@After
	public void stopServer() {
		coHost.stopServer();
	}

	@Test
	public void turningTheDeviceKeepsThePageShown() throws Exception {
		coHost = AppHost.startApp();
		coHost.open("Liens");
		coHost.open("À propos");
		ShadowWebView loWebView = shadowOf(coHost.view(WebView.class));
		ShadowWebView.LoadDataWithBaseURL loPage = loWebView.getLastLoadDataWithBaseURL();

		Activity loTurned = coHost.turn();
		assertSame(loPage, loWebView.getLastLoadDataWithBaseURL());
		// The kept page's progress shows in the new screen, not in the one the turn destroyed.
		loWebView.getWebChromeClient().onProgressChanged(coHost.view(WebView.class), 40);
		assertEquals(40, ((ProgressBar) loTurned.findViewById(R.id.layout_progress)).getProgress());
	}
}
