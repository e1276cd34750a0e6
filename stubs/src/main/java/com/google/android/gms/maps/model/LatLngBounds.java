/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds, which no
 * registry serves. A plain value: two corners.
 */
package com.google.android.gms.maps.model;

/**
 * The area between a south-west and a north-east corner.
 */
public final class LatLngBounds {

	/**
	 * South-west corner.
	 */
	public final LatLng southwest;
	/**
	 * North-east corner.
	 */
	public final LatLng northeast;

	/**
	 * @param poSouthwest the south-west corner
	 * @param poNortheast the north-east corner
	 */
	public LatLngBounds(final LatLng poSouthwest, final LatLng poNortheast) {
		southwest = poSouthwest;
		northeast = poNortheast;
	}
}
