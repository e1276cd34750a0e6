package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import net.soltebex.android.action.BaseAction;
import net.soltebex.android.action.IDropDownAction;
import net.soltebex.android.action.IViewGroupAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.IActionBarSupportActivity;
import net.soltebex.android.diaappmap.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.entities.id.Identifier;
import net.soltebex.android.layout.IGMapItemsLayout;
import net.soltebex.android.layout.IItemsLayout;
import net.soltebex.android.layout.LayoutToolkit;
import net.soltebex.android.util.IImageLoaderListener;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;
import net.soltebex.android.util.dialog.MapDialogFragmentFactory;
import net.soltebex.android.util.map.GMapInfosWindowImage;
import net.soltebex.android.view.ActionBar;
import net.soltebex.android.view.ActionBarItemSpinnerArrayAdapter;

/**
 * This is a map remote record fragment using the support v4 fragments.
 *
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class GMapRemoteRecordFragmentV4 extends RemoteRecordFragmentV4
{
	/** Key for internal state. */
	private static final String STATEKEY_MY_LOCATION = "net.soltebex.android:my_location";

	/** My location action. */
	private final MyLocationAction coMyLocationAction = new MyLocationAction();

	/** Map layers action. */
	private final MapLayersAction coMapLayersAction = new MapLayersAction();

	/** Google map view. */
	MapView coMapView;

	/** Is the graphic environment valid. */
	boolean cbIsValid;

	/** Must we show my location. */
	boolean cbShowMyLocation;

	/** Pending record if any. */
	private RemoteRecords<RemoteRecord> coPendingRecord;

	/** Current instance of info window adapter. */
	private GMapInfoWindowAdapter coInfoWindowAdapter;

	/**
	 * The layout holds progressContainer, mapview, errorview and title, which are all looked up by
	 * id later.
	 */
	@Override
	public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle poSavedInstanceState)
	{
		return poInflater.inflate(R.layout.page_layout_maplist, null);
	}

	@Override
	public void onActivityCreated(Bundle poSavedInstanceState)
	{
		/* Initialize map */
		try
		{
			// Maps must be initialised before any map view use. cbIsValid records the outcome, and
			// every later MapView call is guarded by it, so a device without Google Play services
			// only shows the error view.
			MapsInitializer.initialize(getActivity());

			/* Remember validity of map view */
			cbIsValid = true;
		}
		catch (GooglePlayServicesNotAvailableException leNotAvailable)
		{
			/* Map not available */
			cbIsValid = false;

			/* No progress view display */
			View loView = getView().findViewById(R.id.progressContainer);

			/* Check if view found */
			if (loView != null)
			{
				/* Hide progress view */
				loView.setVisibility(View.GONE);
			}

			/* No map view display */
			loView = getView().findViewById(R.id.mapview);

			/* Check if view found */
			if (loView != null)
			{
				/* Hide map view */
				loView.setVisibility(View.GONE);
			}

			/* Get error view */
			loView = getView().findViewById(R.id.errorview);

			/* Check if view found */
			if (loView != null)
			{
				/* Show error view */
				loView.setVisibility(View.VISIBLE);
			}

			// The error code is turned into readable text for the log before the error dialog is
			// delegated.
			Log.w("DiaAppLib", "Google Play not available : \u00A7",
					GooglePlayServicesUtil.getErrorString(leNotAvailable.errorCode));

			/* Delegate Google Play error handler */
			MapDialogFragmentFactory.getMapInstance().showGooglePlayErrorDialog(this, leNotAvailable.errorCode);
		}

		/* Check if valid map view */
		if (cbIsValid)
		{
			/* Find the map view */
			coMapView = (MapView) getView().findViewById(R.id.mapview);

			/* Retrieve show my location indicator */
			cbShowMyLocation = poSavedInstanceState != null
					&& poSavedInstanceState.getBoolean(GMapRemoteRecordFragmentV4.STATEKEY_MY_LOCATION, false);
		}

		/* Continue initialization */
		super.onActivityCreated(poSavedInstanceState);

		/* Check if valid map view */
		if (cbIsValid)
		{
			/* Create map */
			coMapView.onCreate(poSavedInstanceState);
		}
	}

	/**
	 * Restores the camera and layers saved by onStop, then replays any record that arrived while
	 * the map was not yet available.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		/* Check if valid map view */
		if (cbIsValid)
		{
			/* Retrieve the google map */
			GoogleMap loMap = coMapView.getMap();

			/* Check if map found */
			if (loMap != null)
			{
				/* Retrieve last known map state */
				String lSLastState = DiaappApplication.getPreferences().getString("last_map_state", null);

				/* Check if a last state was found */
				if (lSLastState != null)
				{
					// The token order must match the string written in onStop:
					// latitude;longitude;zoom;tilt;bearing;mapType;traffic;indoor. For example
					// "48.85;2.35;12.0;0.0;0.0;1;false;true" gives eight tokens.
					String[] laSTokens = lSLastState.split(";");

					// CameraPosition takes target, zoom, tilt and bearing in that order, which are
					// tokens 0 to 4.
					loMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double
							.parseDouble(laSTokens[0]), Double.parseDouble(laSTokens[1])), Float
							.parseFloat(laSTokens[2]), Float.parseFloat(laSTokens[3]), Float
							.parseFloat(laSTokens[4]))));

					// The map type is stored as the raw integer returned by getMapType, so it is
					// given back unchanged.
					loMap.setMapType(Integer.parseInt(laSTokens[5]));

					loMap.setTrafficEnabled("true".equals(laSTokens[6]));

					loMap.setIndoorEnabled("true".equals(laSTokens[7]));
				}

				/* Disable the my location button */
				loMap.getUiSettings().setMyLocationButtonEnabled(false);

				/* Apply my location indicator */
				loMap.setMyLocationEnabled(cbShowMyLocation);

				/* Check if there was a pending record found */
				if (coPendingRecord != null)
				{
					/* Process pending record */
					onRecordLoaded(coPendingRecord);

					/* Reset pending record */
					coPendingRecord = null;
				}
			}
		}
		else
		{
			/* Check if there was a pending record found */
			if (coPendingRecord != null)
			{
				/* Process pending record */
				onRecordLoaded(coPendingRecord);

				/* Reset pending record */
				coPendingRecord = null;
			}
		}
	}

	/**
	 * MapView needs the hosting fragment's lifecycle calls forwarded to it, and only a valid map
	 * view receives them.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		/* Check if valid map view */
		if (cbIsValid) coMapView.onPause();
	}

	/**
	 * Same forwarding as onPause, for the resume side.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		/* Check if valid map view */
		if (cbIsValid) coMapView.onResume();
	}

	/**
	 * Saves the camera and layer state to preferences so the next onStart restores it. It also
	 * recycles the images held by the info window adapter.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		/* Check if valid map view */
		if (cbIsValid)
		{
			/* Retrieve the google map */
			GoogleMap loMap = coMapView.getMap();

			/* Check if map found */
			if (loMap != null)
			{
				/* Retrieve current camera position */
				CameraPosition loPosition = loMap.getCameraPosition();

				/* Save the last map state */
				DiaappApplication.getPreferences().edit().putString("last_map_state", loPosition.target.latitude + ";"
						+ loPosition.target.longitude + ";" + loPosition.zoom + ";" + loPosition.tilt + ";"
						+ loPosition.bearing + ";" + loMap.getMapType() + ";" + loMap.isTrafficEnabled() + ";"
						+ loMap.isIndoorEnabled()).commit();

				/* Release info window adapter if any */
				if (coInfoWindowAdapter != null)
				{
					/* Free underlying resources */
					coInfoWindowAdapter.freeResources();

					/* No more info window adapter */
					coInfoWindowAdapter = null;
				}
			}
		}
	}

	/**
	 * The map view state and the my-location flag are written only when the map is valid, matching
	 * the read in onActivityCreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle poOutState)
	{
		/* Check if valid map view */
		if (cbIsValid)
		{
			/* Save map view state */
			coMapView.onSaveInstanceState(poOutState);

			/* Save my location indicator */
			poOutState.putBoolean(GMapRemoteRecordFragmentV4.STATEKEY_MY_LOCATION, cbShowMyLocation);
		}

		/* Continue the saving */
		super.onSaveInstanceState(poOutState);
	}

	/**
	 * Same MapView lifecycle forwarding, for destroy.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		/* Check if valid map view */
		if (cbIsValid) coMapView.onDestroy();
	}

	/**
	 * Same MapView lifecycle forwarding, for low memory.
	 */
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		/* Check if valid map view */
		if (cbIsValid) coMapView.onLowMemory();
	}

	/**
	 * The record must really be a RemoteRecords, because it is cast without a check. If the map is
	 * not ready yet, the record is kept in coPendingRecord and replayed from onStart. The title is
	 * set only while no record is pending. When onStart replays, coPendingRecord is still set
	 * during the call, so the title is not applied twice.
	 */
	@Override
	public void onRecordLoaded(RemoteRecord poRecord)
	{
		super.onRecordLoaded(poRecord);

		/* Retrieve root view */
		View loRootView = getView();

		/* Check if no pending record */
		if (coPendingRecord == null)
		{
			/* Get the title view */
			TextView loTitleView = (TextView) loRootView.findViewById(R.id.title);

			/* Check if title view found */
			if (loTitleView != null)
			{
				/* Retrieve title value */
				String lSTitle = poRecord.getFieldValue("title");

				/* Check if a title exists */
				if (lSTitle != null)
				{
					/* Put fragment title */
					loTitleView.setText(lSTitle);

					/* Display the title */
					loTitleView.setVisibility(View.VISIBLE);
				}
			}
		}

		/* Check if valid map view */
		if (cbIsValid)
		{
			/* Consider the record instance */
			@SuppressWarnings("unchecked")
			RemoteRecords<RemoteRecord> loRecords = (RemoteRecords<RemoteRecord>) poRecord;

			/* Check if map view loaded */
			final GoogleMap loMap = coMapView.getMap();

			/* Check if map not loaded */
			if (loMap == null)
			{
				/* Store record for later process */
				coPendingRecord = loRecords;
			}
			else
			{
				/* Retrieve number of records in response */
				int liSize = loRecords.size();

				/* Check if a record was provided */
				if (liSize > 0)
				{
					/* Retrieve items layout */
					IItemsLayout loLayout = DiaappApplication.getRegistry().getItemsLayout(
							loRecords.getItemsLayoutId());

					/* Check if layout supports Google Maps */
					if (loLayout == null || !(loLayout instanceof IGMapItemsLayout))
					{
						/* Unsupported items layout */
						Log.e("DiaAppLib", "Unsupported layout " + loRecords.getItemsLayoutId());
					}
					else
					{
						/* Item layout */
						IGMapItemsLayout loGMapLayout = (IGMapItemsLayout) loLayout;

						/* Retrieve fragment which can be for instance an entity id or a well-known keyword */
						String lSFragment = loRecords.getId().getFragment();

						/* Track fragment entity if any */
						IIdentifier loFragmentId = null;
						// Extent tracking is used only for the "extent" fragment. NaN in every
						// bound means no marker has been seen yet.
						boolean lbNeedExtent = false;
						double ldSWLon = Double.NaN, ldSWLat = ldSWLon;
						double ldNELon = Double.NaN, ldNELat = ldSWLon;

						/* Check if an id was put in the fragment */
						if (lSFragment != null)
						{
							/* Check an entity fragment id */
							if (lSFragment.startsWith("id_"))
							{
								/* Try to convert URI components as entity identifier */
								try
								{
									// Drops the "id_" prefix, which is 3 characters. The rest is
									// resolved relative to the records' own identifier. On a parse
									// failure loFragmentId stays null and no marker is focused.
									loFragmentId = Identifier.parseURI(lSFragment.substring(3), loRecords.getId());
								}
								catch (ParseException leParse)
								{
									Log.w("DiaAppLib", "Bad fragment id : " + lSFragment, leParse);
								}

								Log.d("DiaAppLib", loFragmentId == null ? "No fragment" : "Fragment "
										+ loFragmentId.toURI());
							}
							else if (lSFragment.startsWith("pos_"))
							{
								/* Retrieve position */
								String[] laSComponents = lSFragment.substring(4).split(";");

								/* Try to read position */
								try
								{
									// The position fragment is longitude first, then latitude. For
									// example "pos_2.35;48.85" centres on LatLng(48.85, 2.35).
									// Number format and missing component errors are caught here.
									loMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double
											.parseDouble(laSComponents[1]), Double.parseDouble(laSComponents[0]))));
								}
								catch (NumberFormatException leParse)
								{
									Log.w("DiaAppLib", "Bad position fragment : " + lSFragment, leParse);
								}
								catch (ArrayIndexOutOfBoundsException leBounds)
								{
									Log.w("DiaAppLib", "Bad position fragment : " + lSFragment, leBounds);
								}
							}
							else if ("extent".equals(lSFragment)) lbNeedExtent = true;
						}

						/* Prepare markers records storage */
						final HashMap<String, RemoteRecord> loMarkerRecords = new HashMap<String, RemoteRecord>();

						/* Construct info window adapter */
						coInfoWindowAdapter = new GMapInfoWindowAdapter(loMarkerRecords, loGMapLayout, loRecords);

						/* Setup info window adapter */
						loMap.setInfoWindowAdapter(coInfoWindowAdapter);

						/* Configure click to bring up the record */
						loMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
						{
							// Markers are mapped to records by marker id in loMarkerRecords, which
							// is filled in the loop below.
							@Override
							public void onInfoWindowClick(Marker poMarker)
							{
								/* Hide the info window */
								poMarker.hideInfoWindow();

								/* Dynamically show the record */
								LayoutToolkit.showRecord(GMapRemoteRecordFragmentV4.this.getActivity(),
										loMarkerRecords.get(poMarker.getId()));
							}
						});

						// Each location fix recentres the camera while the my-location layer is
						// turned on by the toggle action.
						loMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener()
						{
							@Override
							public void onMyLocationChange(Location poLocation)
							{
								/* Center to location */
								loMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(poLocation.getLatitude(),
										poLocation.getLongitude())));
							}
						});

						/* Loop over records to instantiate each marker */
						for (int liIndex = liSize; --liIndex >= 0;)
						{
							/* Retrieve relation */
							RemoteRecord loRecord = loRecords.getRecord(liIndex);

							/* Request a marker */
							MarkerOptions loMarkerOpts = loGMapLayout.getMarker(loRecord);

							/* Check if marker requested */
							if (loMarkerOpts != null)
							{
								/* Request map to display marker */
								Marker loMarker = loMap.addMarker(loMarkerOpts);

								/* Register record */
								loMarkerRecords.put(loMarker.getId(), loRecord);

								/* Check if extent result */
								if (lbNeedExtent)
								{
									/* Retrieve marker position */
									LatLng loPosition = loMarker.getPosition();

									/* Retrieve individual values */
									double ldLat = loPosition.latitude;
									// The loop runs from the last record to the first. When
									// several records match the fragment id, the camera ends on
									// the one with the lowest index.
									double ldLon = loPosition.longitude;

									/* Check if first marker */
									if (Double.isNaN(ldSWLon))
									{
										/* Remember first coordinates as is */
										ldNELat = ldNELon = ldSWLat = ldSWLon = ldLon;
										// The line above copied the longitude into all four
										// bounds. This line overwrites both latitude bounds, so
										// both assignments are needed, in this order.
										ldNELat = ldSWLat = ldLat;
									}
									else
									{
										/* Process south west coordinates */
										if (ldSWLon > ldLon) ldSWLon = ldLon;
										// Keeps the smallest latitude and longitude as south-west
										// and the largest as north-east.
										if (ldSWLat > ldLat) ldSWLat = ldLat;

										/* Process north east coordinates */
										if (ldNELon < ldLon) ldNELon = ldLon;
										if (ldNELat < ldLat) ldNELat = ldLat;
									}
								}
								else
								/* Check if entity fragment was requested */
								if (loFragmentId != null)
								{
									/* Check if this entity fragment was requested */
									if (loRecord.getId().equals(loFragmentId))
									{
										/* Zoom on marker position */
										loMap.moveCamera(CameraUpdateFactory.newLatLng(loMarker.getPosition()));
									}
								}
							}
						}

						/* Check if extent should be used */
						if (lbNeedExtent && !Double.isNaN(ldSWLon))
						{
							/* Get map borders */
							final CameraUpdate loBoundsUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(ldSWLat,
									ldSWLon), new LatLng(ldNELat, ldNELon)), Toolkit.getDipToPixels(18.0F));
							try
							{
								loMap.moveCamera(loBoundsUpdate);
							}
							catch (IllegalStateException leNotLaidOut)
							{
								/* The map has no size yet, so the move waits for the first layout */
								coMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
								{
									@Override
									public void onGlobalLayout()
									{
										coMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
										loMap.moveCamera(loBoundsUpdate);
									}
								});
							}
						}
					}
				}

				/* Retrieve the progressbar */
				View loView = loRootView.findViewById(R.id.progressContainer);

				/* Check if progress bar found */
				if (loView != null)
				{
					/* Hide the progress */
					loView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Runs only once a record exists. The map actions are registered only for a valid map, and the
	 * standard actions follow.
	 */
	@Override
	public void setupActions()
	{
		/* Retrieve last record */
		RemoteRecord loRecord = coLoaderCallbacks.getRecord();

		/* Consider that if a record was received, we have already base actions */
		if (loRecord != null)
		{
			/* Check if we have register map actions */
			if (cbIsValid)
			{
				/* Retrieve current action bar */
				ActionBar loSupportBar = ((IActionBarSupportActivity) getActivity()).getSupportActionBar();

				/* Check if custom page actions will be managed */
				if (loSupportBar != null)
				{
					/* Enable my location button action */
					coMyLocationAction.setupActionView(loSupportBar, getActivity(), loRecord);

					/* Enable MapLayers button action */
					coMapLayersAction.setupActionView(loSupportBar, getActivity(), loRecord);
				}
			}

			/* Support standard actions */
			super.setupActions();
		}
	}

	/**
	 * My location action.
	 *
	 */
	public class MyLocationAction extends BaseAction implements IViewGroupAction
	{
		/**
		 * Constructor.
		 */
		public MyLocationAction()
		{
			/* Setup drawable */
			setDrawable(DiaappApplication.getInstance().getResources().getDrawable(R.drawable.ic_menu_mylocation));
		}

		/**
		 * Parcel constructor.
		 */
		public MyLocationAction(Parcel poParcel)
		{
			// Restores the base action state from the parcel.
			super(poParcel);
		}

		@Override
		public int getId()
		{
			return R.id.actionid_mylocation;
		}

		@Override
		public String getLabel()
		{
			// Uses the enclosing fragment's resources, so the fragment must be attached.
			return GMapRemoteRecordFragmentV4.this.getString(R.string.action_mylocation);
		}

		@Override
		public void setupActionView(ActionBar poActionBar, Activity poActivity, RemoteRecord poRecord)
		{
			// The action is registered under the record id hash, the same key used by
			// MapLayersAction.
			poActionBar.registerAction(poRecord.getId().hashCode(), this, true, new View.OnClickListener()
			{
				// The flag is toggled only when the map exists, so it stays in step with the map's
				// my-location layer. It is also saved across instance state.
				@Override
				public void onClick(View poView)
				{
					/* Retrieve map */
					GoogleMap loMap = coMapView.getMap();

					/* Check if map retrieved */
					if (loMap != null)
					{
						/* Toggle my location indicator */
						cbShowMyLocation = !cbShowMyLocation;

						/* Set mylocation indicator */
						loMap.setMyLocationEnabled(cbShowMyLocation);
					}
				}
			});
		}
	}

	/**
	 * Choices type management.
	 *
	 */
	public class MapLayersAction extends BaseAction implements IDropDownAction
	{
		/** Spinner adapter. */
		private ActionBarItemSpinnerArrayAdapter coAdapter;

		/**
		 * Constructor.
		 */
		public MapLayersAction()
		{
			/* Setup drawable */
			setDrawable(R.drawable.ic_menu_maplayers);
		}

		/**
		 * Parcel constructor.
		 */
		public MapLayersAction(Parcel poParcel)
		{
			super(poParcel);
		}

		@Override
		public int getId()
		{
			return R.id.actionid_maplayers;
		}

		@Override
		public String getLabel()
		{
			return GMapRemoteRecordFragmentV4.this.getString(R.string.action_maplayers);
		}

		/**
		 * The id and label arrays are read in parallel and must have the same length. Each choice
		 * is {id, label}.
		 */
		@Override
		public String[][] getChoices()
		{
			/* Retrieve supported map types and labels */
			String[] laSTypesId = GMapRemoteRecordFragmentV4.this.getActivity().getResources()
					.getStringArray(R.array.action_maplayers_maptypes_id);
			String[] laSTypesLabel = GMapRemoteRecordFragmentV4.this.getActivity().getResources()
					.getStringArray(R.array.action_maplayers_maptypes_label);

			/* Generate a multiple choices entries */
			String[][] laSChoices = new String[laSTypesId.length][2];

			/* Fill out each choice */
			for (int liIndex = laSTypesId.length; --liIndex >= 0;)
			{
				/* Create a single choice */
				laSChoices[liIndex] = new String[] { laSTypesId[liIndex], laSTypesLabel[liIndex] };
			}

			/* Return built choices */
			return laSChoices;
		}

		/**
		 * The position indexes the id array. "satellite", "hybrid" and "terrain" select those
		 * types, and any other id selects the normal map.
		 */
		@Override
		public void onItemSelected(AdapterView<?> poParent, View poView, int piPosition, long plId)
		{
			/* Retrieve map type identifiers */
			String[] laSTypesId = GMapRemoteRecordFragmentV4.this.getActivity().getResources()
					.getStringArray(R.array.action_maplayers_maptypes_id);

			/* Change map type; while the map is not ready, only the selection is kept */
			GoogleMap loMap = GMapRemoteRecordFragmentV4.this.coMapView.getMap();
			if (loMap == null) {}
			else if ("satellite".equals(laSTypesId[piPosition]))
				loMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			else if ("hybrid".equals(laSTypesId[piPosition]))
				loMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			else if ("terrain".equals(laSTypesId[piPosition]))
				loMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			else
				loMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

			/* Set selection */
			if (coAdapter != null) coAdapter.setCurrentSelection(piPosition);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{}

		@Override
		public void setupActionView(ActionBar poActionBar, Activity poActivity, RemoteRecord poRecord)
		{
			/* Register an id and the view */
			Spinner loLayersSpinner = (Spinner) poActionBar.registerAction(poRecord.getId().hashCode(), this, true,
					null);

			/* Check if layouts spinner was created */
			if (loLayersSpinner != null)
			{
				/* Retrieve map */
				GoogleMap loMap = GMapRemoteRecordFragmentV4.this.coMapView.getMap();

				/* Check if map was found */
				if (loMap != null)
				{
					/* Retrieve active map */
					String lSMapType;

					// Maps the current map type to the same ids used in onItemSelected, with the
					// normal map as "roadmap". If no id matches, the spinner selection is left
					// unchanged.
					switch (loMap.getMapType())
					{
					case GoogleMap.MAP_TYPE_SATELLITE:
						lSMapType = "satellite";
						break;

					case GoogleMap.MAP_TYPE_TERRAIN:
						lSMapType = "terrain";
						break;

					case GoogleMap.MAP_TYPE_HYBRID:
						lSMapType = "hybrid";
						break;

					case GoogleMap.MAP_TYPE_NORMAL:
					default:
						lSMapType = "roadmap";
						break;
					}

					/* Retrieve map type identifiers */
					String[] laSTypesId = GMapRemoteRecordFragmentV4.this.getActivity().getResources()
							.getStringArray(R.array.action_maplayers_maptypes_id);

					/* Search right index */
					for (int liIndex = laSTypesId.length; --liIndex >= 0;)
					{
						/* Check if same type */
						if (laSTypesId[liIndex].equals(lSMapType))
						{
							/* Select right index */
							loLayersSpinner.setSelection(liIndex);

							/* Done */
							break;
						}
					}
				}

				/* Retrieve adapter */
				coAdapter = (ActionBarItemSpinnerArrayAdapter) loLayersSpinner.getAdapter();
			}
		}
	}

	/**
	 * Google map info window adapter.
	 *
	 */
	private class GMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{
		/** All markers records. */
		private final HashMap<String, RemoteRecord> coMarkerRecords;

		/** Current markers layout. */
		private final IGMapItemsLayout coLayout;

		/** Remote records. */
		private final RemoteRecords<RemoteRecord> coRecords;

		/** Last requested marker. */
		private Marker coLastMarker;

		/** Marker images keyed by URI. */
		private HashMap<String, GMapInfosWindowImage> coImages;

		/**
		 * Constructor.
		 */
		GMapInfoWindowAdapter(HashMap<String, RemoteRecord> poMarkerRecords, IGMapItemsLayout poLayout,
				RemoteRecords<RemoteRecord> poRecords)
		{
			/* Remember all marker records */
			coMarkerRecords = poMarkerRecords;

			/* Remember layout */
			coLayout = poLayout;

			/* Remember records */
			coRecords = poRecords;
		}

		/**
		 * Returns null until the first info window is requested.
		 */
		public String getLastMarkerId()
		{
			return coLastMarker == null ? null : coLastMarker.getId();
		}

		/**
		 * The key must be one returned by the layout's getInfosWindowImages. Re-showing the window
		 * makes the map call getInfoWindow again. Because the window is then already shown, no new
		 * load is started.
		 */
		public void setImage(String pSImage, BitmapDrawable poDrawable)
		{
			/* Retrieve intended container */
			GMapInfosWindowImage loImage = coImages.get(pSImage);

			/* Check if an intended container was found */
			if (loImage != null)
			{
				/* Force container internal image */
				loImage.setImage(poDrawable);

				/* Check if info window still shown */
				if (coLastMarker.isInfoWindowShown())
				{
					/* Request info window to refresh */
					coLastMarker.showInfoWindow();
				}
			}
		}

		/**
		 * When the marker changes, the previous marker's images are recycled and new ones are
		 * requested from the layout. Loads start only while the window is not shown yet, which
		 * stops setImage's refresh from starting loads again.
		 */
		@Override
		public View getInfoWindow(Marker poMarker)
		{
			/* Retrieve context */
			Context loContext = GMapRemoteRecordFragmentV4.this.getActivity();

			/* Retrieve record associated to current marker */
			String lSMarkerId = poMarker.getId();
			// May be null for a marker that is not in loMarkerRecords.
			RemoteRecord loRecord = coMarkerRecords.get(lSMarkerId);

			/* Check if a new marker id has been requested */
			if (coLastMarker == null || !lSMarkerId.equals(coLastMarker.getId()))
			{
				/* Reset last requested marker */
				coLastMarker = poMarker;

				/* Check if last info window images defined */
				if (coImages != null)
				{
					/* Prepare resources release */
					freeResources();
				}

				/* Consider info window parts */
				coImages = coLayout.getInfosWindowImages(loContext, poMarker, coRecords, loRecord);
			}

			/* Check if custom image layout has been defined */
			if (coImages != null && !coLastMarker.isInfoWindowShown())
			{
				/* Retrieve image loader */
				ImageLoader loLoader = ImageLoader.getInstance();

				/* Map image category on records hashcode */
				int liImageCategory = coRecords.getId().hashCode();

				/* Start loading all images */
				for (Map.Entry<String, GMapInfosWindowImage> loEntry : coImages.entrySet())
				{
					/* Retrieve image details */
					GMapInfosWindowImage loImage = loEntry.getValue();

					/* Load image itself */
					loLoader.loadGenericBitmap(liImageCategory, loImage.getURI(), loImage.getContextId(), loImage
							.getPreferredWidth(), loImage.getPreferredHeight(), new InfoWindowImageLoaderListener(this,
							loEntry.getKey()));
				}
			}

			/* Read current layout which will provide the custom info window */
			return coLayout.getInfoWindowView(loContext, poMarker, coRecords, loRecord, coImages);
		}

		/**
		 * The map uses this only when getInfoWindow returns null. It receives the images prepared
		 * for the last requested marker.
		 */
		@Override
		public View getInfoContents(Marker poMarker)
		{
			/* Read current layout which will provide the custom info window */
			return coLayout.getContentView(GMapRemoteRecordFragmentV4.this.getActivity(), poMarker, coRecords,
					coMarkerRecords.get(poMarker.getId()), coImages);
		}

		/**
		 * Releases info window images resources.
		 */
		public void freeResources()
		{
			/* Check if clear to be done */
			if (coImages != null)
			{
				/* Loop over all images */
				for (GMapInfosWindowImage loImage : coImages.values())
				{
					/* Release any underlying resources */
					loImage.recycle();
				}
			}
		}
	}

	/**
	 * Info window image loader listener.
	 *
	 */
	private static class InfoWindowImageLoaderListener implements IImageLoaderListener
	{
		/** Parts identifier. */
		private final String cSKey;

		/** Info window adapter. */
		private final GMapInfoWindowAdapter coAdapter;

		/** Snapshot of marker id. */
		private String cSMarkerIdSnapshot;

		/** Dirty control id given by the image loader. */
		private int ciDirtyControl;

		/**
		 * Constructor.
		 */
		InfoWindowImageLoaderListener(GMapInfoWindowAdapter poAdapter, String pSKey)
		{
			/* Remember parts identifier */
			cSKey = pSKey;

			/* Remember adapter */
			coAdapter = poAdapter;

			/* Take snapshot of marker id */
			cSMarkerIdSnapshot = poAdapter.getLastMarkerId();
		}

		/**
		 * Intentionally empty, since the info window needs no loading feedback.
		 */
		@Override
		public void startLoading()
		{}

		/**
		 * The snapshot is taken after getInfoWindow has set coLastMarker, so it names the marker
		 * that asked for the image. If another marker has been opened since, the bitmap is
		 * recycled instead of being shown.
		 */
		@Override
		public void displayBitmapDrawable(BitmapDrawable poDrawable)
		{
			/* Check if same info window */
			if (cSMarkerIdSnapshot.equals(coAdapter.getLastMarkerId()))
			{
				/* Provide the drawable to adapter */
				coAdapter.setImage(cSKey, poDrawable);
			}
			else
			{
				/* Directly release the bitmap */
				poDrawable.getBitmap().recycle();
			}
		}

		/**
		 * Same marker check as displayBitmapDrawable, for a cached entry.
		 */
		@Override
		public void displayBitmapDrawableCacheEntry(ImageLoader.BitmapDrawableCacheEntry poDrawable)
		{
			/* Check if same info window */
			if (cSMarkerIdSnapshot.equals(coAdapter.getLastMarkerId()))
			{
				/* Provide the drawable to adapter */
				coAdapter.setImage(cSKey, poDrawable.getBitmapDrawable());
			}
			else
			{
				/* Directly release the bitmap */
				poDrawable.getBitmapDrawable().getBitmap().recycle();
			}
		}

		@Override
		public void displayPlaceHolder()
		{}

		@Override
		public int getDirtyControl()
		{
			return ciDirtyControl;
		}

		@Override
		public void setDirtyControl(int piControl)
		{
			ciDirtyControl = piControl;
		}
	}
}
