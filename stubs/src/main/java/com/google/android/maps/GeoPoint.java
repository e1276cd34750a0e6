/*
 * Stand-in for the Maps v1 add-on's com.google.android.maps.GeoPoint, which no registry serves.
 * A plain value: a position in integer microdegrees.
 */
package com.google.android.maps;

/**
 * A latitude and longitude in microdegrees (degrees times 1E6).
 */
public class GeoPoint {

	private final int ciLatitudeE6;
	private final int ciLongitudeE6;

	/**
	 * @param piLatitudeE6 the latitude in microdegrees
	 * @param piLongitudeE6 the longitude in microdegrees
	 */
	public GeoPoint(final int piLatitudeE6, final int piLongitudeE6) {
		ciLatitudeE6 = piLatitudeE6;
		ciLongitudeE6 = piLongitudeE6;
	}
}
