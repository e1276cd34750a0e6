/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory,
 * which no registry serves.
 */
package com.google.android.gms.maps.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/**
	 * @param piResourceId a drawable resource id
	 * @return the icon showing that drawable
	 */
	public static BitmapDescriptor fromResource(final int piResourceId) {
		return new BitmapDescriptor(piResourceId);
	}
}
