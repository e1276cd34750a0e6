/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor, which no
 * registry serves. It holds the drawable resource of a marker icon.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon, made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {

	private final int ciResourceId;

	BitmapDescriptor(final int piResourceId) {
		ciResourceId = piResourceId;
	}
}
