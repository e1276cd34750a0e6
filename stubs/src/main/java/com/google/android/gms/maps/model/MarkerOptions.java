/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions, which no
 * registry serves. It holds what a marker is made from.
 */
package com.google.android.gms.maps.model;

/**
 * Title, snippet, position and icon of a marker to add.
 */
public final class MarkerOptions {

	private String cSTitle;
	private String cSSnippet;
	private LatLng coPosition;
	private BitmapDescriptor coIcon;

	/**
	 * @param pSTitle the title of the info window
	 * @return this
	 */
	public MarkerOptions title(final String pSTitle) {
		cSTitle = pSTitle;
		return this;
	}

	/**
	 * @param pSSnippet the text under the title of the info window
	 * @return this
	 */
	public MarkerOptions snippet(final String pSSnippet) {
		cSSnippet = pSSnippet;
		return this;
	}

	/**
	 * @param poPosition where the marker stands
	 * @return this
	 */
	public MarkerOptions position(final LatLng poPosition) {
		coPosition = poPosition;
		return this;
	}

	/**
	 * @param poIcon the icon, or null for the default one
	 * @return this
	 */
	public MarkerOptions icon(final BitmapDescriptor poIcon) {
		coIcon = poIcon;
		return this;
	}

	public String getTitle() {
		return cSTitle;
	}

	public String getSnippet() {
		return cSSnippet;
	}

	public LatLng getPosition() {
		return coPosition;
	}
}
