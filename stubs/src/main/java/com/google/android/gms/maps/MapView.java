/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapView, which no registry serves.
 * A FrameLayout in a plain map colour that owns a stand-in GoogleMap from onCreate to onDestroy and
 * keeps the map's state across onSaveInstanceState / onCreate.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a map shows in. Its host forwards its lifecycle calls to it.
 */
public class MapView extends FrameLayout {

	/**
	 * Placeholder colour of the map area: no tiles are drawn.
	 */
	private static final int MAP_COLOR = 0xFFE5E3DF;
	private static final String STATEKEY_MAP = "com.google.android.gms.maps.MapView"; //$NON-NLS-1$

	private GoogleMap coMap;

	public MapView(final Context poContext) {
		this(poContext, null);
	}

	public MapView(final Context poContext, final AttributeSet poAttributes) {
		super(poContext, poAttributes);
		setBackgroundColor(MAP_COLOR);
	}

	/**
	 * @return the map, or null before {@link #onCreate(Bundle)} and after {@link #onDestroy()}
	 */
	public GoogleMap getMap() {
		return coMap;
	}

	/**
	 * Makes the map, with the state saved by {@link #onSaveInstanceState(Bundle)} if any.
	 * 
	 * @param poSavedInstanceState the host's saved state, or null
	 */
	public void onCreate(final Bundle poSavedInstanceState) {
		coMap = new GoogleMap(this);
		final Bundle loState = poSavedInstanceState == null ? null : poSavedInstanceState.getBundle(STATEKEY_MAP);
		if (loState != null) {
			coMap.restoreState(loState);
		}
	}

	/**
	 * Nothing to start: no tiles are loaded and no location is followed.
	 */
	public void onResume() {
	}

	/**
	 * Nothing to stop, see {@link #onResume()}.
	 */
	public void onPause() {
	}

	/**
	 * Drops the map and its info window.
	 */
	public void onDestroy() {
		removeAllViews();
		coMap = null;
	}

	/**
	 * Nothing is cached, so nothing is freed.
	 */
	public void onLowMemory() {
	}

	/**
	 * @param poOutState the host's state, that receives the map's camera, type and flags
	 */
	public void onSaveInstanceState(final Bundle poOutState) {
		if (coMap != null) {
			final Bundle loState = new Bundle();
			coMap.saveState(loState);
			poOutState.putBundle(STATEKEY_MAP, loState);
		}
	}
}
