/*
 * Robolectric tests of logging in. Before each test the auth preference is pointed at the auth
 * path of the server that AppHost starts. The tests then either type credentials into
 * DefaultUserCredentialsActivity or save an account in the preferences. They check that a good
 * login opens the members page and that refusals and empty fields are reported. They also check
 * that a stale saved password brings the login screen back with the login filled in.
 */
package net.soltebex.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.soltebex.clairobscur.R;
import net.soltebex.clairobscur.app.AppHost;
import net.soltebex.clairobscur.app.MainActivity;

/**
 * Log in with user credentials at the start, and the session that then rides on the requests.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultUserCredentialsActivityTest {

	/**
	 * Text that only the members page shows, used to tell that it opened.
	 */
	private static final String MEMBERS_TEXT = "Réservé aux membres";

	private AppHost coHost;

	/**
	 * The setting that names the stand-in's login service, as a preference.
	 */
	@Before
	public void pointTheLoginAtTheStandIn() throws Exception {
		// The auth address comes from the bootstrap address by replacing its /bootstrap part, so
		// both reach the same server. It is saved before the app is launched in each test.
		String lSBootstrap = RuntimeEnvironment.getApplication().getString(R.string.config_bootstrap_uri);
		DiaappApplication.getPreferences().edit().putString("config_auth_uri", lSBootstrap.replace("/bootstrap", "/auth")).commit();
		coHost = new AppHost();
		coHost.startServer();
	}

	@After
	public void stopTheStandIn() {
		coHost.stopServer();
	}

	/**
	 * Launches the app, waits until it has moved on to the credentials activity, then fills in and
	 * submits the form.
	 */
	private void logIn(String pSLogin, String pSPassword) throws Exception {
		coHost.launch();
		coHost.followTo(DefaultUserCredentialsActivity.class);
		type(pSLogin, pSPassword);
	}

	private void type(String pSLogin, String pSPassword) {
		((EditText) coHost.activity.findViewById(R.id.login_text)).setText(pSLogin);
		((EditText) coHost.activity.findViewById(R.id.password_text)).setText(pSPassword);
		coHost.activity.findViewById(R.id.auth_button).performClick();
	}

	private void openMembers() throws Exception {
		coHost.view("Espace membres").performClick();
		coHost.follow();
		AppHost.settle();
	}

	@Test
	public void rightLoginReachesTheHomeAndTheSessionOpensTheMembersPage() throws Exception {
		logIn("marie", "clair0bscur");
		coHost.followTo(MainActivity.class);
		openMembers();
		assertTrue(coHost.texts().contains(MEMBERS_TEXT));
	}

	@Test
	public void wrongPasswordShowsTheRefusal() throws Exception {
		logIn("marie", "penombre");
		AppHost.waitFor(() -> AppHost.dialog() != null);
		assertTrue(coHost.texts().contains(coHost.activity.getString(R.string.error_forbidden)));
	}

	@Test
	public void emptyFieldIsRefused() throws Exception {
		// Each empty field is refused with its own toast. The second attempt reuses the same
		// activity without launching again.
		logIn("", "clair0bscur");
		assertEquals(coHost.activity.getString(R.string.error_invalid_login), ShadowToast.getTextOfLatestToast());
		type("marie", "");
		assertEquals(coHost.activity.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forbiddenPageIdentifiesAgainWithTheSavedAccount() throws Exception {
		// With this account saved, the members page opens without the form ever being shown.
		DiaappApplication.getPreferences().edit().putString("account_login", "marie").putString("account_password", "clair0bscur").commit();
		coHost.launch();
		coHost.followTo(MainActivity.class);
		openMembers();
		assertTrue(coHost.texts().contains(MEMBERS_TEXT));
	}

	@Test
	public void forbiddenPageWithAStalePasswordBringsTheLoginBack() throws Exception {
		// A saved password that the server refuses sends the user back to the login activity, with
		// the saved login already in its field.
		DiaappApplication.getPreferences().edit().putString("account_login", "marie").putString("account_password", "old").commit();
		coHost.launch();
		coHost.followTo(MainActivity.class);
		coHost.view("Espace membres").performClick();
		coHost.followTo(DefaultUserCredentialsActivity.class);
		assertEquals("marie", ((EditText) coHost.activity.findViewById(R.id.login_text)).getText().toString());
	}
}
