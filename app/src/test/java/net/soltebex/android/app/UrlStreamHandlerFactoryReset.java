package net.soltebex.android.app;

import java.lang.reflect.Field;
import java.net.URL;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test host helper (surefire listener): Robolectric starts the application again for each test, in
 * the same JVM, and {@link DiaappApplication#onCreate()} installs its URL stream handler factory,
 * which the JVM accepts once. The factory of the previous test is removed before each test starts.
 */
public class UrlStreamHandlerFactoryReset extends RunListener {

	@Override
	public void testStarted(Description poDescription) throws Exception {
		Field loFactory = URL.class.getDeclaredField("factory");
		loFactory.setAccessible(true);
		loFactory.set(null, null);
	}
}
