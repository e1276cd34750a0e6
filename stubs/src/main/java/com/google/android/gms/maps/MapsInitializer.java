/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer, which no registry
 * serves. It checks the Play services stand-in, which is always available.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Readies the map classes before their first use.
 */
public final class MapsInitializer {

	private MapsInitializer() {
	}

	/**
	 * @param poContext the calling context
	 * @throws GooglePlayServicesNotAvailableException when Play services report another status than success
	 */
	public static void initialize(final Context poContext) throws GooglePlayServicesNotAvailableException {
		final int liStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(poContext);

		if (liStatus != ConnectionResult.SUCCESS) {
			throw new GooglePlayServicesNotAvailableException(liStatus);
		}
	}
}
