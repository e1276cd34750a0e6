/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.LatLng, which no registry
 * serves. A plain value: a position in degrees.
 */
package com.google.android.gms.maps.model;

/**
 * A latitude and longitude in degrees.
 */
public final class LatLng {

	/**
	 * Latitude in degrees.
	 */
	public final double latitude;
	/**
	 * Longitude in degrees.
	 */
	public final double longitude;

	/**
	 * @param pdLatitude the latitude in degrees
	 * @param pdLongitude the longitude in degrees
	 */
	public LatLng(final double pdLatitude, final double pdLongitude) {
		latitude = pdLatitude;
		longitude = pdLongitude;
	}
}
