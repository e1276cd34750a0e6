package net.soltebex.clairobscur.app;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host shadow (robolectric.properties): at SDK 35 the framework's package monitor, which
 * <code>ShareActionProvider</code> starts through its activity chooser model, registers with the
 * package manager by a call Robolectric 4.18.1 does not support. No package changes while a test
 * runs, so the monitor is not registered.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

	@Implementation
	protected void register(Context poContext, UserHandle poUser, Handler poHandler) {
	}

	@Implementation
	protected void unregister() {
	}
}
