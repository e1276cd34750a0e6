/*
 * Sets a thread policy on the calling thread that permits disk reads, disk writes and network
 * access, with logging as its only penalty.
 */
package net.soltebex.android.util.strictmode;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class API9StrictMode implements IStrictMode {

	@Override
	public void enable() {
		StrictMode.setThreadPolicy(
				new StrictMode.ThreadPolicy.Builder()
					.permitDiskReads()
					.permitDiskWrites()
					.permitNetwork()
					.penaltyLog()
					.build());
	}
}
