/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory, which no
 * registry serves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes the camera moves that {@link GoogleMap#moveCamera(CameraUpdate)} applies.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/**
	 * @param poPosition the new camera position
	 * @return the move to that position
	 */
	public static CameraUpdate newCameraPosition(final CameraPosition poPosition) {
		return new CameraUpdate(poPosition, null, null, 0);
	}

	/**
	 * @param poTarget the new centre of the map
	 * @return the move that centres there, keeping zoom, tilt and bearing
	 */
	public static CameraUpdate newLatLng(final LatLng poTarget) {
		return new CameraUpdate(null, poTarget, null, 0);
	}

	/**
	 * @param poBounds the area to show
	 * @param piPadding the margin left around it, in pixels
	 * @return the move that centres on the area and zooms so it fits the map view
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds poBounds, final int piPadding) {
		return new CameraUpdate(null, null, poBounds, piPadding);
	}
}
