/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver, which no
 * registry serves. It passes each intent it receives on to the application's GCM service.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of push messages and registration results.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Starts the service named by {@link #getGCMIntentServiceClassName(Context)} with the received
	 * intent's action and extras.
	 */
	@Override
	public void onReceive(final Context poContext, final Intent poIntent) {
		final Intent loIntent = new Intent(poIntent.getAction());

		if (poIntent.getExtras() != null) {
			loIntent.putExtras(poIntent.getExtras());
		}
		loIntent.setClassName(poContext, getGCMIntentServiceClassName(poContext));
		poContext.startService(loIntent);
	}

	/**
	 * @param poContext the receiving context
	 * @return the class name of the service that handles the intents, by default the package's GCMIntentService
	 */
	protected String getGCMIntentServiceClassName(final Context poContext) {
		return poContext.getPackageName() + ".GCMIntentService"; //$NON-NLS-1$
	}
}
