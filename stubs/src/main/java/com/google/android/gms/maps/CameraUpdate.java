/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate, which no registry
 * serves. It computes the new camera position from the current one and the map view's size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move, made by {@link CameraUpdateFactory}: to a position, to a centre, or to fit an area.
 */
public final class CameraUpdate {

	/**
	 * Highest zoom level a fit goes to.
	 */
	private static final float MAX_ZOOM = 21f;

	private final CameraPosition coPosition;
	private final LatLng coTarget;
	private final LatLngBounds coBounds;
	private final int ciPadding;

	CameraUpdate(final CameraPosition poPosition, final LatLng poTarget, final LatLngBounds poBounds, final int piPadding) {
		coPosition = poPosition;
		coTarget = poTarget;
		coBounds = poBounds;
		ciPadding = piPadding;
	}

	/**
	 * @param poCurrent the camera position before the move
	 * @param piWidth the map view's width in pixels, 0 before layout
	 * @param piHeight the map view's height in pixels, 0 before layout
	 * @param pfDensity pixels per dp
	 * @return the camera position after the move
	 */
	CameraPosition apply(final CameraPosition poCurrent, final int piWidth, final int piHeight, final float pfDensity) {
		if (coPosition != null) {
			return coPosition;
		}
		if (coTarget != null) {
			return new CameraPosition(coTarget, poCurrent.zoom, poCurrent.tilt, poCurrent.bearing);
		}
		// Longitudes are spanned eastwards from the south-west corner, across the 180th meridian if
		// need be; latitudes in Mercator units, as the map draws them.
		final LatLng loSW = coBounds.southwest;
		final LatLng loNE = coBounds.northeast;
		double ldLonSpan = loNE.longitude - loSW.longitude;
		if (ldLonSpan < 0) {
			ldLonSpan += 360;
		}
		final double ldSouthY = mercatorY(loSW.latitude);
		final double ldNorthY = mercatorY(loNE.latitude);
		double ldCenterLon = loSW.longitude + ldLonSpan / 2;
		if (ldCenterLon >= 180) {
			ldCenterLon -= 360;
		}
		final LatLng loCenter = new LatLng(Math.toDegrees(Math.atan(Math.sinh((ldSouthY + ldNorthY) / 2))), ldCenterLon);

		// At zoom z the world is 256 * 2^z dp wide: take the highest zoom at which both spans fit
		// in the view less its padding. A single point, or a view not laid out, keeps the zoom.
		float lfZoom = poCurrent.zoom;
		final double ldWorld = 256 * pfDensity;
		final double ldWidth = piWidth - 2 * ciPadding;
		final double ldHeight = piHeight - 2 * ciPadding;
		if (ldWidth > 0 && ldHeight > 0 && (ldLonSpan > 0 || ldNorthY > ldSouthY)) {
			double ldZoom = MAX_ZOOM;
			if (ldLonSpan > 0) {
				ldZoom = Math.min(ldZoom, log2(ldWidth * 360 / (ldWorld * ldLonSpan)));
			}
			if (ldNorthY > ldSouthY) {
				ldZoom = Math.min(ldZoom, log2(ldHeight * 2 * Math.PI / (ldWorld * (ldNorthY - ldSouthY))));
			}
			lfZoom = (float)Math.max(0, ldZoom);
		}
		return new CameraPosition(loCenter, lfZoom, poCurrent.tilt, poCurrent.bearing);
	}

	private static double mercatorY(final double pdLatitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(pdLatitude) / 2));
	}

	private static double log2(final double pdValue) {
		return Math.log(pdValue) / Math.log(2);
	}
}
