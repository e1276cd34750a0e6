/*
 * Robolectric tests of the options menu and the up item, each on a fresh app started in setUp and
 * stopped afterwards. The tests check the screen or intent that a menu item opens: the preferences
 * screen showing the build tag, a browser view of the configured URL, and up navigation to a
 * parent record or the home.
 */
package net.soltebex.clairobscur.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltebex.android.app.DefaultPreferencesActivity;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.RemoteRecordActivity;
import net.soltebex.clairobscur.R;
import net.soltebex.clairobscur.app.AppHost;
import net.soltebex.clairobscur.app.MainActivity;

/**
 * The app's options menu and the home (up) item.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {

	private AppHost coHost;

	@Before
	public void start() throws Exception {
		coHost = AppHost.startApp();
	}

	@After
	public void stopTheStandIn() {
		coHost.stopServer();
	}

	/**
	 * Each call takes the oldest started intent that has not been read yet, so successive calls in
	 * a test return successive starts.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void parametersOpensThePreferencesScreen() throws Exception {
		shadowOf(coHost.activity).clickMenuItem(R.id.parameters);
		coHost.follow();
		assertEquals(DefaultPreferencesActivity.class, coHost.activity.getClass());
		assertTrue(coHost.texts().contains("1.0 build " + DiaappApplication.getInstance().getBuildTag()));
	}

	@Test
	public void condofuseOpensItsPageInTheBrowser() throws Exception {
		shadowOf(coHost.activity).clickMenuItem(R.id.condofuse);
		Intent loIntent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, loIntent.getAction());
		assertEquals(coHost.activity.getString(R.string.config_condofuse_url), loIntent.getDataString());
	}

	@Test
	public void upShowsTheParentRecordElseTheHome() throws Exception {
		coHost.view("Liens").performClick();
		Activity loLinks = coHost.follow();
		ListView loList = loLinks.findViewById(android.R.id.list);
		// Clicks the fourth row (index 3); the assertions below expect the opened record's parent
		// to be the news record.
		loList.performItemClick(loList.getChildAt(3), 3, loList.getItemIdAtPosition(3));
		Activity loNews = coHost.follow();

		shadowOf(loNews).clickMenuItem(android.R.id.home);
		// Up from a record with a parent starts RemoteRecordActivity on that parent with the list
		// layout, and finishes the current activity.
		Intent loUp = nextStarted();
		assertEquals(RemoteRecordActivity.class.getName(), loUp.getComponent().getClassName());
		assertTrue(loUp.getParcelableExtra("net.soltebex.android:extra_record_id").toString().endsWith("/app/mobileroots/home/news"));
		assertEquals("list", loUp.getStringExtra("net.soltebex.android:extra_layout_id"));
		assertTrue(loNews.isFinishing());

		// The links record's parent is the home, so up starts MainActivity on the home record
		// instead.
		shadowOf(loLinks).clickMenuItem(android.R.id.home);
		loUp = nextStarted();
		assertEquals(MainActivity.class.getName(), loUp.getComponent().getClassName());
		assertTrue(loUp.getParcelableExtra("net.soltebex.android:extra_record_id").toString().endsWith("/app/mobileroots/home"));
	}
}
