/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService, which no
 * registry serves. It hands the intents that GCMBroadcastReceiver passes on to the callbacks by
 * their action and extras.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Service that receives push messages and registration results.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * Action of a push message.
	 */
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE"; //$NON-NLS-1$
	/**
	 * Action of a registration result.
	 */
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION"; //$NON-NLS-1$

	/**
	 * @param paSSenderIds the sender ids the application registers for; they name the worker thread
	 */
	protected GCMBaseIntentService(final String... paSSenderIds) {
		super("GCMIntentService-" + String.join(",", paSSenderIds)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Dispatches a received intent: a message goes to {@link #onMessage(Context, Intent)}, a
	 * registration result to {@link #onError(Context, String)}, {@link #onUnregistered(Context, String)}
	 * or {@link #onRegistered(Context, String)} after its extras "error", "unregistered" and
	 * "registration_id".
	 */
	@Override
	protected final void onHandleIntent(final Intent poIntent) {
		if (poIntent == null) {
			return;
		}
		final String lSAction = poIntent.getAction();

		if (ACTION_RECEIVE.equals(lSAction)) {
			onMessage(this, poIntent);
		}
		else if (ACTION_REGISTRATION.equals(lSAction)) {
			final String lSError = poIntent.getStringExtra("error"); //$NON-NLS-1$
			final String lSUnregistered = poIntent.getStringExtra("unregistered"); //$NON-NLS-1$

			if (lSError != null) {
				onError(this, lSError);
			}
			else if (lSUnregistered != null) {
				onUnregistered(this, lSUnregistered);
			}
			else {
				onRegistered(this, poIntent.getStringExtra("registration_id")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @param poContext the service
	 * @param pSRegistrationId the id the device is now registered under
	 */
	protected abstract void onRegistered(Context poContext, String pSRegistrationId);

	/**
	 * @param poContext the service
	 * @param pSRegistrationId the id that is no longer registered
	 */
	protected abstract void onUnregistered(Context poContext, String pSRegistrationId);

	/**
	 * @param poContext the service
	 * @param poIntent the message, its data in the extras
	 */
	protected abstract void onMessage(Context poContext, Intent poIntent);

	/**
	 * @param poContext the service
	 * @param pSErrorId the error of a registration
	 */
	protected abstract void onError(Context poContext, String pSErrorId);
}
