package net.soltebex.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host helper (robolectric.properties): Robolectric's package manager does not take the
 * package monitor that a ShareActionProvider's chooser model registers (see
 * {@link PatchedShareActionProvider}); the monitor is kept unregistered, as with no package change.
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
