/*
 * Routes intents caught by the GCM library's receiver to GCMIntentService, whose class name it
 * returns.
 */
package net.soltebex.android.app.services;

import android.content.Context;

/**
 * GCM public broadcast receiver implementation.
 */
public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}

}
