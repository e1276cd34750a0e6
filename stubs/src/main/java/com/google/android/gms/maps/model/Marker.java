/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker, which no registry
 * serves. A marker of a stand-in GoogleMap; its info window is shown and hidden by that map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker added to a map.
 */
public final class Marker {

	private final GoogleMap coMap;
	private final String cSId;
	private final MarkerOptions coOptions;
	private boolean cbInfoWindowShown;

	/**
	 * Made by {@link GoogleMap#addMarker(MarkerOptions)}.
	 * 
	 * @param poMap the map the marker is on
	 * @param pSId the id, unique on that map
	 * @param poOptions what the marker is made from
	 */
	public Marker(final GoogleMap poMap, final String pSId, final MarkerOptions poOptions) {
		coMap = poMap;
		cSId = pSId;
		coOptions = poOptions;
	}

	public String getId() {
		return cSId;
	}

	public LatLng getPosition() {
		return coOptions.getPosition();
	}

	public String getTitle() {
		return coOptions.getTitle();
	}

	public String getSnippet() {
		return coOptions.getSnippet();
	}

	/**
	 * @return whether the info window of this marker is open
	 */
	public boolean isInfoWindowShown() {
		return cbInfoWindowShown;
	}

	/**
	 * Opens the info window, or renders it again when it is open: the map asks its info window
	 * adapter for the view while {@link #isInfoWindowShown()} still tells the state before the call.
	 */
	public void showInfoWindow() {
		coMap.showInfoWindow(this);
		cbInfoWindowShown = true;
	}

	/**
	 * Closes the info window.
	 */
	public void hideInfoWindow() {
		coMap.hideInfoWindow(this);
		cbInfoWindowShown = false;
	}
}
