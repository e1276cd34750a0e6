/*
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings, which no registry
 * serves. It holds the map's control settings that the project sets.
 */
package com.google.android.gms.maps;

/**
 * The controls shown over a map.
 */
public final class UiSettings {

	private boolean cbMyLocationButtonEnabled = true;

	UiSettings() {
	}

	/**
	 * @param pbEnabled whether the my-location button shows while my-location is on
	 */
	public void setMyLocationButtonEnabled(final boolean pbEnabled) {
		cbMyLocationButtonEnabled = pbEnabled;
	}
}
