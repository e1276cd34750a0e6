/*
 * Drives the app's push handling under Robolectric. Each test starts the app host before and stops
 * its server after. `receive` broadcasts a receive intent shaped like a push message, runs the
 * service that the broadcast starts, and reads back the posted notification by its id, the hash
 * code of the category. The tests then fire the notification's content or delete intent and check
 * the page opened, the notifications cleared and the count that the next message starts from. The
 * order matters: receive first, then act on the returned notification, then run the service again
 * whenever that act starts one.
 */
package net.soltebex.android.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.EAppURI;
import net.soltebex.android.app.RemoteRecordActivity;
import net.soltebex.clairobscur.app.AppHost;

/**
 * A push message becomes a notification; tapping it opens its record, dismissing it clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	/**
	 * The running app, set in `start` before each test; its server is stopped after each test.
	 */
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
	 * Sends a message as the push service does and runs the service it starts.
	 * 
	 * @return the notification of the message
	 */
	private Notification receive() throws Exception {
		// The default message is of category news and points at news record 2, the record the tap
		// test expects to open.
		return receive("news", "2");
	}

	/**
	 * @return the notification of a message of the category, whose target is a news record
	 */
	private Notification receive(String pSCategory, String pSNews) throws Exception {
		// The target URI is built on the app's main URI, so the tapped notification resolves
		// against the host the app loads from.
		String lSHome = DiaappApplication.getInstance().getAppURI(EAppURI.MAIN_URI);
		// The extras are JSON text. The ticker and message are plain text, and the title is given
		// only by an i18n key, which the first test expects shown as Catégorie. The timestamp is
		// expected as the notification's `when`.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("net.soltebex.clairobscur")
				.putExtra("category", pSCategory)
				.putExtra("ticker", "{\"text\": \"Éclipse ce soir\"}")
				.putExtra("content", "{\"title\": {\"i18n-key\": \"http://localhost/string/category\"}, \"message\": {\"text\": \"Rendez-vous au belvédère\"}}")
				.putExtra("timestamp", "1705775400000")
				.putExtra("target", "{\"layout\": \"news\", \"uri\": \"" + lSHome + "/news/" + pSNews + "\"}"));
		AppHost.runService();
		// The lookup uses the category's hash code as the id. So two messages of one category land
		// on the same notification, and a message of another category gets a second one.
		return notificationManager().getNotification(pSCategory.hashCode());
	}

	private static ShadowNotificationManager notificationManager() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void messageBecomesANotificationWhoseTapOpensItsRecord() throws Exception {
		Notification loNotification = receive();
		assertEquals("Éclipse ce soir", loNotification.tickerText.toString());
		assertEquals("Catégorie", loNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Rendez-vous au belvédère", loNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1705775400000L, loNotification.when);
		// Both the vibrate and the sound defaults are expected, and nothing else.
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, loNotification.defaults);

		// Shows the intent that a tap would start, then lets the load finish.
		coHost.show(shadowOf(loNotification.contentIntent).getSavedIntent());
		AppHost.settle();
		assertEquals(RemoteRecordActivity.class, coHost.activity.getClass());
		assertTrue(coHost.texts().contains("Éclipse de lune"));
		// Opening the record clears every notification, and the count starts again: the next
		// message shows number 1.
		assertEquals(0, notificationManager().getAllNotifications().size());
		assertEquals(1, receive().number);
	}

	@Test
	public void dismissingTheNotificationClearsItsCount() throws Exception {
		receive();
		Notification loNotification = receive();
		// Two messages of one category are counted on one notification.
		assertTrue(loNotification.number > 1);

		// Dismissing fires the delete intent, which starts a service; that service must run before
		// the notifications are checked.
		loNotification.deleteIntent.send();
		AppHost.runService();
		assertEquals(0, notificationManager().getAllNotifications().size());
		assertEquals(1, receive().number);
	}

	@Test
	public void anEarlierNotificationOfAnotherCategoryIsStillTappedAndDismissed() throws Exception {
		Notification loEarlier = receive("news", "2");
		receive("events", "1");
		// Different categories get different ids, so both stay posted.
		assertEquals(2, notificationManager().getAllNotifications().size());

		// Checks that posting the events notification left the news notification's intents
		// pointing at its own record.
		loEarlier.contentIntent.send();
		coHost.follow();
		AppHost.settle();
		assertTrue(coHost.texts().contains("Éclipse de lune"));
		loEarlier.deleteIntent.send();
		// The delete intent of the earlier notification must still start the
		// notifications-managing service; the check is on the class of what `runService` returns.
		assertEquals(GCMManageNotificationsService.class, AppHost.runService().getClass());
	}
}
