/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging, which no
 * registry serves. No message service is reached: the registration id is made from the package and
 * the sender ids, and is kept in memory until unregister() forgets it.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/**
 * Registration of the device with the push message stand-in.
 */
public class GoogleCloudMessaging {

	private static GoogleCloudMessaging INSTANCE;

	private final String cSPackageName;
	private String cSRegistrationId;

	private GoogleCloudMessaging(final Context poContext) {
		cSPackageName = poContext.getPackageName();
	}

	/**
	 * @param poContext any context of the application
	 * @return the application's single instance
	 */
	public static synchronized GoogleCloudMessaging getInstance(final Context poContext) {
		if (INSTANCE == null) {
			INSTANCE = new GoogleCloudMessaging(poContext.getApplicationContext() == null ? poContext : poContext.getApplicationContext());
		}
		return INSTANCE;
	}

	/**
	 * Registers the application for the given senders. The same senders give the same id.
	 * 
	 * @param paSSenderIds the sender ids, at least one
	 * @return the registration id
	 * @throws IOException when no sender id is given
	 */
	public synchronized String register(final String... paSSenderIds) throws IOException {
		if (paSSenderIds == null || paSSenderIds.length == 0) {
			throw new IOException("INVALID_SENDER"); //$NON-NLS-1$
		}
		cSRegistrationId = cSPackageName + ':' + String.join(",", paSSenderIds); //$NON-NLS-1$
		return cSRegistrationId;
	}

	/**
	 * Forgets the registration id.
	 * 
	 * @throws IOException never here; the service it stands in for fails when unreachable
	 */
	public synchronized void unregister() throws IOException {
		cSRegistrationId = null;
	}
}
