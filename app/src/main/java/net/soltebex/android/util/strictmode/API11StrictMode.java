/*
 * Sets a thread policy on the calling thread that permits disk and network access and detects
 * custom slow calls, reporting them to the log and with a screen flash.
 */
package net.soltebex.android.util.strictmode;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class API11StrictMode implements IStrictMode {

	/*
	 * @see net.soltebex.android.util.strictmode.IStrictMode#enable()
	 */
	@Override
	public void enable() {
		StrictMode.setThreadPolicy(
				new StrictMode.ThreadPolicy.Builder()
					.permitDiskReads()
					.permitDiskWrites()
					.permitNetwork()
					.detectCustomSlowCalls()
					.penaltyLog()
					.penaltyFlashScreen()
					.build());
	}
}
