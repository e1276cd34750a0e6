package net.soltebex.android.entities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session cookie's path rule: which requests carry the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTokenTest {

	@Test
	public void pathCoversTheRequestsBelowIt() throws Exception {
		// "/" is the path the login gives a cookie that names a domain and no path
		SessionToken loRoot = new SessionToken("diasite:http://localhost/app/auth", "s", ".local", "/");
		assertTrue(loRoot.match(new URL("http://localhost/app/mobileroots/home/members")));
		SessionToken loApp = new SessionToken("diasite:http://localhost/app/auth", "s", ".local", "/app");
		assertTrue(loApp.match(new URL("http://localhost/app/mobileroots/home/members")));
		assertFalse(loApp.match(new URL("http://localhost/application/members")));
	}
}
