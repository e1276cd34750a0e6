package net.soltebex.clairobscur.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the app under Robolectric against the content-server stand-in, follows
 * it from its launcher to its home screen and prints what that screen shows. Not a test: surefire
 * runs it only when asked (-Dtest=StartTheApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTheApp {

	@Test
	public void start() throws Exception {
		AppHost loHost = AppHost.startApp();
		System.out.println("== " + loHost.activity.getClass().getSimpleName() + " ==");
		for (String lSText : loHost.texts()) {
			System.out.println(lSText);
		}
		loHost.stopServer();
	}
}
