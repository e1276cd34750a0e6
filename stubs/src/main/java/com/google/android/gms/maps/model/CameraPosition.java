/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition, which no
 * registry serves. A plain value: where the map looks from.
 */
package com.google.android.gms.maps.model;

/**
 * Target, zoom level, tilt and bearing of a map's camera.
 */
public final class CameraPosition {

	/**
	 * The point at the centre of the map.
	 */
	public final LatLng target;
	/**
	 * Zoom level; at level z the world is 256 * 2^z dp wide.
	 */
	public final float zoom;
	/**
	 * Angle from the vertical, in degrees.
	 */
	public final float tilt;
	/**
	 * Direction the camera faces, in degrees clockwise from north.
	 */
	public final float bearing;

	/**
	 * @param poTarget the point at the centre of the map
	 * @param pfZoom the zoom level
	 * @param pfTilt the angle from the vertical, in degrees
	 * @param pfBearing the direction faced, in degrees clockwise from north
	 */
	public CameraPosition(final LatLng poTarget, final float pfZoom, final float pfTilt, final float pfBearing) {
		target = poTarget;
		zoom = pfZoom;
		tilt = pfTilt;
		bearing = pfBearing;
	}
}
