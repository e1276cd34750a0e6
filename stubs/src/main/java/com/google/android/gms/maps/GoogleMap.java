/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap, which no registry
 * serves. It draws no tiles: it keeps its markers, camera, map type, layer flags and listeners in
 * memory, and shows a marker's info window as a child of its MapView, which calls the info window
 * click listener when clicked.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link MapView}.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	/**
	 * Gives the views of the info windows.
	 */
	public interface InfoWindowAdapter {
		/**
		 * @param poMarker the marker whose window opens
		 * @return the whole window, or null to ask {@link #getInfoContents(Marker)}
		 */
		View getInfoWindow(Marker poMarker);

		/**
		 * @param poMarker the marker whose window opens
		 * @return the window's contents, or null for the title and snippet
		 */
		View getInfoContents(Marker poMarker);
	}

	/**
	 * Told when an info window is clicked.
	 */
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker poMarker);
	}

	/**
	 * Told of the device's location while my-location is on.
	 */
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location poLocation);
	}

	private final MapView coMapView;
	private final UiSettings coUiSettings = new UiSettings();
	private final List<Marker> coMarkers = new ArrayList<Marker>();
	private CameraPosition coCamera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private int ciMapType = MAP_TYPE_NORMAL;
	private boolean cbTrafficEnabled;
	private boolean cbIndoorEnabled;
	private boolean cbMyLocationEnabled;
	private InfoWindowAdapter coInfoWindowAdapter;
	private OnInfoWindowClickListener coInfoWindowClickListener;
	private OnMyLocationChangeListener coMyLocationChangeListener;
	private Marker coInfoWindowMarker;
	private View coInfoWindowView;

	GoogleMap(final MapView poMapView) {
		coMapView = poMapView;
	}

	/**
	 * @param poOptions what the marker is made from
	 * @return the marker, with an id unique on this map
	 */
	public Marker addMarker(final MarkerOptions poOptions) {
		final Marker loMarker = new Marker(this, "m" + coMarkers.size(), poOptions); //$NON-NLS-1$
		coMarkers.add(loMarker);
		return loMarker;
	}

	/**
	 * @return the markers added so far, oldest first
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(coMarkers);
	}

	/**
	 * @param poUpdate the move, applied at once
	 */
	public void moveCamera(final CameraUpdate poUpdate) {
		coCamera = poUpdate.apply(coCamera, coMapView.getWidth(), coMapView.getHeight(), coMapView.getResources().getDisplayMetrics().density);
	}

	/**
	 * @param poUpdate the move; nothing is drawn, so it is applied at once as well
	 */
	public void animateCamera(final CameraUpdate poUpdate) {
		moveCamera(poUpdate);
	}

	public CameraPosition getCameraPosition() {
		return coCamera;
	}

	public int getMapType() {
		return ciMapType;
	}

	/**
	 * @param piType one of the MAP_TYPE_* constants
	 */
	public void setMapType(final int piType) {
		ciMapType = piType;
	}

	public UiSettings getUiSettings() {
		return coUiSettings;
	}

	public boolean isIndoorEnabled() {
		return cbIndoorEnabled;
	}

	/**
	 * @param pbEnabled whether indoor maps are shown
	 * @return whether the setting took, which it always does here
	 */
	public boolean setIndoorEnabled(final boolean pbEnabled) {
		cbIndoorEnabled = pbEnabled;
		return true;
	}

	public boolean isTrafficEnabled() {
		return cbTrafficEnabled;
	}

	public void setTrafficEnabled(final boolean pbEnabled) {
		cbTrafficEnabled = pbEnabled;
	}

	public boolean isMyLocationEnabled() {
		return cbMyLocationEnabled;
	}

	public void setMyLocationEnabled(final boolean pbEnabled) {
		cbMyLocationEnabled = pbEnabled;
	}

	public void setInfoWindowAdapter(final InfoWindowAdapter poAdapter) {
		coInfoWindowAdapter = poAdapter;
	}

	public void setOnInfoWindowClickListener(final OnInfoWindowClickListener poListener) {
		coInfoWindowClickListener = poListener;
	}

	public void setOnMyLocationChangeListener(final OnMyLocationChangeListener poListener) {
		coMyLocationChangeListener = poListener;
	}

	/**
	 * Called by {@link Marker#showInfoWindow()}: closes another marker's window, then asks the
	 * adapter for the view (the whole window, else its contents, else the title and snippet) and
	 * puts it over the map, in place of the one shown before.
	 * 
	 * @param poMarker the marker whose window opens or renders again
	 */
	public void showInfoWindow(final Marker poMarker) {
		if (coInfoWindowMarker != null && coInfoWindowMarker != poMarker) {
			coInfoWindowMarker.hideInfoWindow();
		}
		View loView = null;
		if (coInfoWindowAdapter != null) {
			loView = coInfoWindowAdapter.getInfoWindow(poMarker);
			if (loView == null) {
				loView = coInfoWindowAdapter.getInfoContents(poMarker);
			}
		}
		if (loView == null) {
			final TextView loText = new TextView(coMapView.getContext());
			loText.setText(poMarker.getSnippet() == null ? poMarker.getTitle() : poMarker.getTitle() + "\n" + poMarker.getSnippet()); //$NON-NLS-1$
			loText.setBackgroundColor(Color.WHITE);
			loText.setTextColor(Color.BLACK);
			loView = loText;
		}
		loView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View poView) {
				if (coInfoWindowClickListener != null) {
					coInfoWindowClickListener.onInfoWindowClick(poMarker);
				}
			}
		});
		if (coInfoWindowView != null) {
			coMapView.removeView(coInfoWindowView);
		}
		coInfoWindowMarker = poMarker;
		coInfoWindowView = loView;
		coMapView.addView(loView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Called by {@link Marker#hideInfoWindow()}: removes the marker's window if it is the one shown.
	 * 
	 * @param poMarker the marker whose window closes
	 */
	public void hideInfoWindow(final Marker poMarker) {
		if (coInfoWindowMarker == poMarker) {
			coMapView.removeView(coInfoWindowView);
			coInfoWindowMarker = null;
			coInfoWindowView = null;
		}
	}

	/**
	 * Writes the camera, map type and flags, for {@link MapView#onSaveInstanceState(Bundle)}.
	 */
	void saveState(final Bundle poState) {
		poState.putDoubleArray("camera", new double[] { coCamera.target.latitude, coCamera.target.longitude, coCamera.zoom, coCamera.tilt, coCamera.bearing }); //$NON-NLS-1$
		poState.putInt("mapType", ciMapType); //$NON-NLS-1$
		poState.putBooleanArray("flags", new boolean[] { cbTrafficEnabled, cbIndoorEnabled, cbMyLocationEnabled }); //$NON-NLS-1$
	}

	/**
	 * Reads what {@link #saveState(Bundle)} wrote, for {@link MapView#onCreate(Bundle)}.
	 */
	void restoreState(final Bundle poState) {
		final double[] ladCamera = poState.getDoubleArray("camera"); //$NON-NLS-1$
		final boolean[] labFlags = poState.getBooleanArray("flags"); //$NON-NLS-1$

		if (ladCamera != null) {
			coCamera = new CameraPosition(new LatLng(ladCamera[0], ladCamera[1]), (float)ladCamera[2], (float)ladCamera[3], (float)ladCamera[4]);
		}
		ciMapType = poState.getInt("mapType", ciMapType); //$NON-NLS-1$
		if (labFlags != null) {
			cbTrafficEnabled = labFlags[0];
			cbIndoorEnabled = labFlags[1];
			cbMyLocationEnabled = labFlags[2];
		}
	}
}
