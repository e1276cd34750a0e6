/*
 * Shows a set of remote records as markers on a Google Maps MapView inside a fragment, or an error
 * view when Play services cannot be initialized. Each lifecycle callback is forwarded to the
 * MapView only when cbIsValid is set. onStop saves the camera and map options as one
 * semicolon-joined preference string, and onStart restores them from it. onRecordLoaded either
 * parks the records in coPendingRecord until onStart finds a map, or adds one marker per record
 * and places the camera from the records' URI fragment. The inner adapter builds info windows and
 * starts image loads, and its listener drops images that arrive for a marker that is no longer
 * current.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

import net.soltebex.android.action.ActionToolkit;
import net.soltebex.android.action.IActionBarAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaappmap.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.entities.id.Identifier;
import net.soltebex.android.layout.IGMapItemsLayout;
import net.soltebex.android.layout.IItemsLayout;
import net.soltebex.android.layout.IPageLayoutV11;
import net.soltebex.android.layout.LayoutToolkit;
import net.soltebex.android.util.IImageLoaderListener;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;
import net.soltebex.android.util.dialog.MapDialogFragmentFactory;
import net.soltebex.android.util.map.GMapInfosWindowImage;
import net.soltebex.android.view.ActionBarItemSpinnerArrayAdapter;
import net.soltebex.android.view.SpinnerItem;

/**
 * Fragment whose map features depend on MapsInitializer succeeding in onActivityCreated; the
 * options menu adds a my-location toggle and a map-type spinner once a record is loaded.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GMapRemoteRecordFragment extends RemoteRecordFragment {

  /**
   * Bundle key under which the my-location toggle survives recreation; it is written only when the
   * map is valid, so otherwise it restores as false.
   */
  private static final String STATEKEY_MY_LOCATION = "net.soltebex.android:my_location";

  /**
   * Adapter for the markers drawn last; onRecordLoaded replaces it on each draw, and onStop
   * recycles its bitmaps and clears it.
   */
  private GMapInfoWindowAdapter coInfoWindowAdapter;
  /**
   * Records that arrived while getMap returned null; onStart replays them once a map exists and
   * then clears the field.
   */
  private RemoteRecords<RemoteRecord> coPendingRecord;
  MapView coMapView;
  /**
   * True only when MapsInitializer succeeded; every MapView call in this class is guarded by it,
   * because coMapView stays null otherwise.
   */
  boolean cbIsValid;
  /**
   * Current state of the my-location layer, flipped by the menu item and applied to the map in
   * onStart.
   */
  boolean cbShowMyLocation;

  /**
   * {@inheritDoc} Inflates the map layout.
   */
  @Override
  public View onCreateView(final LayoutInflater poInflater,
                           final ViewGroup poContainer,
                           final Bundle poSavedInstanceState) {
    // A null parent means the root's layout params are not resolved against the container; the
    // fragment framework attaches the returned view itself.
    return poInflater.inflate(R.layout.page_layout_maplist, null);
  }

  @Override
  public void onActivityCreated(final Bundle poSavedInstanceState) {
    // The Maps API must be initialized before CameraUpdateFactory and similar factories are used,
    // so this runs before any map work.
    try {
      // need to make sure we've got a valid google play services
      MapsInitializer.initialize(getActivity());
      cbIsValid = true;
    } catch (GooglePlayServicesNotAvailableException leNotAvailable) {
      // custom error when Google play services is not valid on the device
      // will display a dialog and an error view
      cbIsValid = false;
      // On failure the progress and map views are hidden and the error view shown; each lookup is
      // null-checked, so a layout lacking one of these ids still works.
      View loView = getView().findViewById(R.id.progressContainer);
      if (loView != null) {
        loView.setVisibility(View.GONE);
      }
      loView = getView().findViewById(R.id.mapview);
      if (loView != null) {
        loView.setVisibility(View.GONE);
      }
      loView = getView().findViewById(R.id.errorview);
      if (loView != null) {
        loView.setVisibility(View.VISIBLE);
      }
      Log.w("DiaAppLib", "Google Play not available : §", GooglePlayServicesUtil.getErrorString(leNotAvailable.errorCode)); //$NON-NLS-1$
      MapDialogFragmentFactory.getMapInstance().showGooglePlayErrorDialog(this, leNotAvailable.errorCode);
    }
    
    // If Google play services is valid, retrieve the map view
    if (cbIsValid) {
      // The map view and the saved my-location flag are read only when valid; on a first creation
      // the bundle is null and the flag defaults to false.
      coMapView = (MapView)getView().findViewById(R.id.mapview);
      cbShowMyLocation = poSavedInstanceState != null && poSavedInstanceState.getBoolean(STATEKEY_MY_LOCATION, false);
    }
    
    // coMapView is assigned before the superclass call, so the field is already set if
    // onRecordLoaded is reached from there.
    super.onActivityCreated(poSavedInstanceState);
    
    if (cbIsValid) {
      // MapView needs onCreate forwarded with the same saved bundle so it can restore its own
      // state.
      coMapView.onCreate(poSavedInstanceState);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    if (cbIsValid) {
      // getMap can return null while the map is not ready; in that case nothing is restored and
      // pending records stay parked.
      final GoogleMap loMap = coMapView.getMap();

      if (loMap != null) {
        // The stored format is lat;lon;zoom;tilt;bearing;mapType;traffic;indoor as written by
        // onStop, e.g. "48.85;2.35;12.0;0.0;0.0;1;false;true" gives target (48.85, 2.35), zoom 12,
        // tilt 0, bearing 0, map type 1, traffic off, indoor on.
        final String lSLastState = DiaappApplication.getPreferences().getString("last_map_state", null); //$NON-NLS-1$

        if (lSLastState != null) {
          final String[] laSTokens = lSLastState.split(";"); //$NON-NLS-1$
          loMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(Double.parseDouble(laSTokens[0]), Double.parseDouble(laSTokens[1])), Float.parseFloat(laSTokens[2]), Float.parseFloat(laSTokens[3]),
                                                                                    Float.parseFloat(laSTokens[4]))));
          
          // Token 5 is the integer that getMapType returned when the state was saved.
          loMap.setMapType(Integer.parseInt(laSTokens[5]));
          // Only the exact text "true" enables an option; any other token disables it.
          loMap.setTrafficEnabled("true".equals(laSTokens[6])); //$NON-NLS-1$
          loMap.setIndoorEnabled("true".equals(laSTokens[7])); //$NON-NLS-1$
        }

        // The built-in location button is turned off; the menu item drives the layer through
        // cbShowMyLocation instead.
        loMap.getUiSettings().setMyLocationButtonEnabled(false);
        loMap.setMyLocationEnabled(cbShowMyLocation);

        // coPendingRecord is cleared only after the call, so onRecordLoaded sees it set and skips
        // the title, which was already shown when the records first arrived.
        if (coPendingRecord != null) {
          onRecordLoaded(coPendingRecord);
          coPendingRecord = null;
        }
      }
    }
    else {
      if (coPendingRecord != null) {
        onRecordLoaded(coPendingRecord);
        coPendingRecord = null;
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (cbIsValid) {
      // MapView requires the host's pause and resume to be forwarded to it.
      coMapView.onPause();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (cbIsValid) {
      coMapView.onResume();
    }
  }

  @Override
  public void onStop() {
    super.onStop();

    if (cbIsValid) {
      final GoogleMap loMap = coMapView.getMap();

      if (loMap != null) {
        // The camera and map options are joined in the same order onStart splits them, so the
        // field order in both places must stay matched.
        final CameraPosition loPosition = loMap.getCameraPosition();
        DiaappApplication.getPreferences().edit().putString("last_map_state", //$NON-NLS-1$
                                                            new StringBuilder().append(loPosition.target.latitude).append(";").append(loPosition.target.longitude).append(";") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                                                .append(loPosition.zoom).append(";").append(loPosition.tilt).append(";").append(loPosition.bearing).append(";") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                                                                .append(loMap.getMapType()).append(";").append(loMap.isTrafficEnabled()).append(";").append(loMap.isIndoorEnabled()).toString()).commit(); //$NON-NLS-1$ //$NON-NLS-2$

        // Bitmaps held for the last info window are recycled; a fresh adapter is created the next
        // time records are drawn.
        if (coInfoWindowAdapter != null) {
          coInfoWindowAdapter.freeResources();
          coInfoWindowAdapter = null;
        }
      }
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle poOutState) {
    if (cbIsValid) {
      // The map view saves its own state into the bundle before the superclass adds its entries.
      coMapView.onSaveInstanceState(poOutState);
      poOutState.putBoolean(STATEKEY_MY_LOCATION, cbShowMyLocation);
    }
    super.onSaveInstanceState(poOutState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (cbIsValid) {
      // MapView also needs destroy and low-memory events forwarded to release its resources.
      coMapView.onDestroy();
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();

    if (cbIsValid) {
      coMapView.onLowMemory();
    }
  }

  @Override
  public void onRecordLoaded(final RemoteRecord poRecord) {
    // The record's "title" field, when present, is shown in the title view; a missing field leaves
    // the view as it was.
    super.onRecordLoaded(poRecord);
    final View loRootView = getView();

    // A set coPendingRecord means this call is a replay from onStart, so the title step is
    // skipped.
    if (coPendingRecord == null) {
      final TextView loTitleView = (TextView)loRootView.findViewById(R.id.title);
      if (loTitleView != null) {
        final String lSTitle = poRecord.getFieldValue("title"); //$NON-NLS-1$

        if (lSTitle != null) {
          loTitleView.setText(lSTitle);
          loTitleView.setVisibility(View.VISIBLE);
        }
      }
    }
    
    if (cbIsValid) {
      // poRecord must be a RemoteRecords collection, otherwise this cast throws
      // ClassCastException.
      final RemoteRecords<? extends RemoteRecord> loRecords = (RemoteRecords<?>)poRecord;
      final GoogleMap loMap = coMapView.getMap();

      // The records are kept and the progress view stays visible until onStart can draw them.
      if (loMap == null) {
        // map not ready yet, the records will be displayed on start
        coPendingRecord = (RemoteRecords<RemoteRecord>)loRecords;
      }
      else {
        final int liSize = loRecords.size();

        // An empty set adds no markers, but the progress view is still hidden below.
        if (liSize > 0) {
          // This item layout handles display of the records on the map
          final IItemsLayout loLayout = DiaappApplication.getRegistry().getItemsLayout(loRecords.getItemsLayoutId());
          
          // Only an IGMapItemsLayout can supply marker options; any other layout is logged as
          // unsupported and nothing is drawn.
          if (loLayout != null && loLayout instanceof IGMapItemsLayout) {
            final IGMapItemsLayout loGMapLayout = (IGMapItemsLayout)loLayout;
            // The fragment part of the records' identifier chooses where the camera goes.
            final String lSFragment = loRecords.getId().getFragment();
            IIdentifier loFragmentId = null;
            boolean lbNeedExtent = false;
            // URI fragments:
            //   id_ - center on the record with the given identifier
            //   pos_ - center on the given position (longitude;latitude)
            //   extent - fit the map to all the record positions
            if (lSFragment != null) {
              if (lSFragment.startsWith("id_")) { //$NON-NLS-1$
                try {
                  // "id_" is three characters long, and the rest is parsed relative to the
                  // records' id; on a ParseException loFragmentId stays null and no record is
                  // centered.
                  loFragmentId = Identifier.parseURI(lSFragment.substring(3), loRecords.getId());
                }
                catch (final ParseException leParse) {
                  Log.w("DiaAppLib", new StringBuilder().append("Bad fragment id : ").append(lSFragment).toString(), leParse); //$NON-NLS-1$ //$NON-NLS-2$
                }

                Log.d("DiaAppLib", loFragmentId == null ? "No fragment" : new StringBuilder().append("Fragment ").append(loFragmentId.toURI()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
              }
              else if (lSFragment.startsWith("pos_")) { //$NON-NLS-1$
                // Longitude comes first, e.g. "pos_2.35;48.85" splits into ["2.35", "48.85"] and
                // centers on LatLng(48.85, 2.35); a missing or non-numeric part is logged and the
                // camera is left as it was.
                final String[] laSComponents = lSFragment.substring(4).split(";"); //$NON-NLS-1$
                
                try {
                  loMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(laSComponents[1]), Double.parseDouble(laSComponents[0]))));
                }
                catch (final NumberFormatException leParse) {
                  Log.w("DiaAppLib", new StringBuilder().append("Bad position fragment : ").append(lSFragment).toString(), leParse); //$NON-NLS-1$ //$NON-NLS-2$
                }
                catch (final ArrayIndexOutOfBoundsException leParse) {
                  Log.w("DiaAppLib", new StringBuilder().append("Bad position fragment : ").append(lSFragment).toString(), leParse); //$NON-NLS-1$ //$NON-NLS-2$
                }
              }
              else if ("extent".equals(lSFragment)) { //$NON-NLS-1$
                // Only the exact fragment "extent" asks for fitting; the bounds are gathered while
                // markers are added.
                lbNeedExtent = true;
              }
            }
  
            // Maps marker id to record; the adapter and the click listener share it, and the loop
            // below fills it before any info window can be requested.
            final HashMap<String, RemoteRecord> loMarkerRecords = new HashMap<String, RemoteRecord>();
            // NaN means no marker position seen yet, so the first position seeds all four bounds.
            double ldSWLat = Double.NaN, ldNELat = Double.NaN, ldSWLon = Double.NaN, ldNELon = Double.NaN;

            coInfoWindowAdapter = new GMapInfoWindowAdapter(loMarkerRecords, loGMapLayout, (RemoteRecords<RemoteRecord>)loRecords);
            loMap.setInfoWindowAdapter(coInfoWindowAdapter);
            loMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
              @Override
              public void onInfoWindowClick(final Marker poMarker) {
                // The info window is hidden before the record for that marker is opened.
                poMarker.hideInfoWindow();
                LayoutToolkit.showRecord(getActivity(), loMarkerRecords.get(poMarker.getId()));
              }
            });
            loMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
              @Override
              public void onMyLocationChange(final Location poLocation) {
                // While the my-location layer is on, each location fix animates the camera onto
                // the device's position.
                loMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(poLocation.getLatitude(), poLocation.getLongitude())));
              }
            });
            
            // Records are visited from the last index down to 0, so markers are added in reverse
            // order.
            for (int liIndex = liSize; --liIndex >= 0;) {
              final RemoteRecord loRecord = loRecords.getRecord(liIndex);
              // The layout returns null for records it cannot place; those get no marker and no
              // part in the extent.
              final MarkerOptions loMarkerOpts = loGMapLayout.getMarker(loRecord);
  
              if (loMarkerOpts != null) {
                final Marker loMarker = loMap.addMarker(loMarkerOpts);
                
                // The marker's generated id is the key that later finds the record for clicks and
                // info windows.
                loMarkerRecords.put(loMarker.getId(), loRecord);
  
                if (lbNeedExtent) {
                  final LatLng loPosition = loMarker.getPosition();
                  final double ldLat = loPosition.latitude;
                  final double ldLon = loPosition.longitude;
  
                  // Bounds are a running min/max, e.g. markers at (10, 20) then (5, 30) give SW
                  // (5, 20) and NE (10, 30).
                  if (Double.isNaN(ldSWLat)) {
                    ldNELon = ldSWLon = ldLon;
                    ldNELat = ldSWLat = ldLat;
                  }
                  else {
                    if (ldSWLon > ldLon) {
                      ldSWLon = ldLon;
                    }
  
                    if (ldSWLat > ldLat) {
                      ldSWLat = ldLat;
                    }
                    
                    if (ldNELon < ldLon) {
                      ldNELon = ldLon;
                    }
  
                    if (ldNELat < ldLat) {
                      ldNELat = ldLat;
                    }
                  }
                }
                else if (loFragmentId != null && loRecord.getId().equals(loFragmentId)) {
                  // If no extent requested, at least center on the requested fragment
                  loMap.moveCamera(CameraUpdateFactory.newLatLng(loMarker.getPosition()));
                }
              }
            }
  
            // No fit is attempted if no marker was added, because the bounds are still NaN; the 18
            // dp padding is converted to pixels.
            if (lbNeedExtent && !Double.isNaN(ldSWLat)) {
              final CameraUpdate loBoundsUpdate = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(ldSWLat, ldSWLon), new LatLng(ldNELat, ldNELon)), Toolkit.getDipToPixels(18));
              try {
                loMap.moveCamera(loBoundsUpdate);
              }
              catch (final IllegalStateException leNotLaidOut) {
                // The map has no size yet, so the move waits for the first layout.
                coMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                  @Override
                  public void onGlobalLayout() {
                    // The listener is removed first, so the deferred move runs on the first layout
                    // only.
                    coMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    loMap.moveCamera(loBoundsUpdate);
                  }
                });
              }
            }
          }
          else {
            Log.e("DiaAppLib", "Unsupported layout " + loRecords.getItemsLayoutId()); //$NON-NLS-1$ //$NON-NLS-2$
          }
        }
        // The progress view is hidden whenever a map exists, whether or not any markers were
        // added.
        final View loView = loRootView.findViewById(R.id.progressContainer);
        if (loView != null) {
          loView.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public void onPrepareOptionsMenu(final Menu poMenu) {
    super.onPrepareOptionsMenu(poMenu);

    // Nothing is added to the menu until the loader holds a record.
    final RemoteRecord loRecord = coLoaderCallbacks.getRecord();

    if (loRecord != null) {
      if (cbIsValid) {
        // View location menu
        poMenu.removeItem(R.id.actionid_mylocation);
        // Removing the item first keeps repeated prepare calls from adding duplicates.
        final MenuItem loMyPositionItem = poMenu.add(0, R.id.actionid_mylocation, 66036, R.string.action_mylocation);
        loMyPositionItem.setIcon(R.drawable.ic_menu_mylocation);
        loMyPositionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
  
        loMyPositionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(final MenuItem poItem) {
            final GoogleMap loMap = coMapView.getMap();
  
            if (loMap != null) {
              // With no map the click changes nothing but is still reported as handled.
              cbShowMyLocation = !cbShowMyLocation;
              loMap.setMyLocationEnabled(cbShowMyLocation);
            }
            return true;
          }
        });
  
        // View maplayers menu
        poMenu.removeItem(R.id.actionid_maplayers);
        final MenuItem loLayersItem = poMenu.add(0, R.id.actionid_maplayers, 66036, R.string.action_maplayers);
        loLayersItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
  
        // Spinner for the available map layers
        final String[] laSTypesId = getActivity().getResources().getStringArray(R.array.action_maplayers_maptypes_id);
        // Ids and labels are paired by index, so the label array must be at least as long as the
        // id array or the loop below throws.
        final String[] laSTypesLabel = getActivity().getResources().getStringArray(R.array.action_maplayers_maptypes_label);
        final SpinnerItem[] laoItems = new SpinnerItem[laSTypesId.length];
  
        for (int liIndex = laSTypesId.length; --liIndex >= 0;) {
          laoItems[liIndex] = new SpinnerItem(laSTypesId[liIndex], laSTypesLabel[liIndex]);
        }
  
        final ActionBarItemSpinnerArrayAdapter loAdapter = new ActionBarItemSpinnerArrayAdapter(getActivity(), R.drawable.ic_menu_maplayers, laoItems);
        final Spinner loLayersSpinner = ActionToolkit.getSpinnerActionView(getActivity(), loAdapter, new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(final AdapterView<?> poParent,
                                     final View poView,
                                     final int piPosition,
                                     final long plId) {
            // Each spinner id maps to a map type; "roadmap" and any unknown id give the normal
            // type.
            final GoogleMap loMap = coMapView.getMap();
            if (loMap == null) {
              // The map is not ready yet, so only the selection is kept.
            }
            else if ("satellite".equals(laSTypesId[piPosition])) { //$NON-NLS-1$
              loMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
            else if ("hybrid".equals(laSTypesId[piPosition])) { //$NON-NLS-1$
              loMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
            else if ("terrain".equals(laSTypesId[piPosition])) { //$NON-NLS-1$
              loMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
            else {
              loMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }

            // The adapter records the selection even when the map is not ready, so the spinner
            // display follows the user's choice.
            loAdapter.setCurrentSelection(piPosition);
          }
  
          @Override
          public void onNothingSelected(final AdapterView<?> parent) {
          }
        });
        loLayersItem.setActionView(loLayersSpinner);
  
        // Synchronize selected item with the current map type
        String lSMapType;
        // The current map type is mapped back to a spinner id; if no id matches, the spinner keeps
        // its default selection.
        final GoogleMap loMap = coMapView.getMap();
        
        if (loMap != null) {
          switch (loMap.getMapType()) {
            case GoogleMap.MAP_TYPE_SATELLITE:
              lSMapType = "satellite"; break; //$NON-NLS-1$
            case GoogleMap.MAP_TYPE_HYBRID:
              lSMapType = "hybrid"; break; //$NON-NLS-1$
            case GoogleMap.MAP_TYPE_TERRAIN:
              lSMapType = "terrain"; break; //$NON-NLS-1$
            default:
              lSMapType = "roadmap"; //$NON-NLS-1$
          }
          
          for (int liIndex = laSTypesId.length; --liIndex >= 0;) {
            if (laSTypesId[liIndex].equals(lSMapType)) {
              loLayersSpinner.setSelection(liIndex);
              break;
            }
          }
        }
  
        // Record actions are added in order starting at 1, skipping any whose id already has a
        // menu item.
        final int liActionsCount = loRecord.getActionsCount();
        if (liActionsCount > 0) {
          for (int liIndex = 0; liIndex < liActionsCount; liIndex++) {
            final IActionBarAction loAction = (IActionBarAction)loRecord.getAction(liIndex);
            if (poMenu.findItem(loAction.getId()) == null) {
              loAction.setupActionMenuItem(getActivity(), poMenu, liIndex + 1, loRecord);
            }
          }
        }
      }

      // Page-layout actions are added whenever a record is loaded, even when the map is
      // unavailable.
      final IPageLayoutV11 loLayout = (IPageLayoutV11)DiaappApplication.getRegistry().getPageLayout(loRecord.getLayoutId());
      
      if (loLayout != null) {
        loLayout.setupLayoutActions(poMenu, loRecord);
      }
    }
  }

  /**
   * Supplies info window views for the markers and keeps loaded images only for the marker shown
   * last, recycling them when another marker is opened.
   */
  private class GMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Marker whose images are held in coImages; it changes only when getInfoWindow is called for a
     * different marker.
     */
    private Marker coLastMarker;
    private final HashMap<String, RemoteRecord> coMarkerRecords;
    private final IGMapItemsLayout coLayout;
    private final RemoteRecords<RemoteRecord> coRecords;
    private HashMap<String, GMapInfosWindowImage> coImages;

    GMapInfoWindowAdapter(final HashMap<String, RemoteRecord> poMarkerRecords, final IGMapItemsLayout poLayout, final RemoteRecords<RemoteRecord> poRecords) {
      coMarkerRecords = poMarkerRecords;
      coLayout = poLayout;
      coRecords = poRecords;
    }

    /**
     * Returns null before any info window is requested; image listeners compare this id with their
     * snapshot to spot stale loads.
     */
    public String getLastMarkerId() {
      return coLastMarker == null ? null : coLastMarker.getId();
    }

    /**
     * Stores a loaded image under its key, and keys not in coImages are ignored; calling
     * showInfoWindow again makes the map rebuild the open window with the new image.
     */
    public void setImage(final String pSImage, final BitmapDrawable poDrawable) {
      final GMapInfosWindowImage loImage = coImages.get(pSImage);
      
      if (loImage != null) {
        loImage.setImage(poDrawable);
        
        if (coLastMarker.isInfoWindowShown()) {
          coLastMarker.showInfoWindow();
        }
      }
    }

    /**
     * Same as the BitmapDrawable overload, for an image served from the loader's cache.
     */
    public void setImage(final String pSImage, final ImageLoader.BitmapDrawableCacheEntry poDrawable) {
      final GMapInfosWindowImage loImage = coImages.get(pSImage);
      
      if (loImage != null) {
        loImage.setImage(poDrawable);
        
        if (coLastMarker.isInfoWindowShown()) {
          coLastMarker.showInfoWindow();
        }
      }
    }

    // Called before getInfoContents
    // If null, info content will be displayed in a default window, otherwise this view will be used
    @Override
    public View getInfoWindow(final Marker poMarker) {
      final Context loContext = getActivity();
      final String lSMarkerId = poMarker.getId();
      final RemoteRecord loRecord = coMarkerRecords.get(lSMarkerId);
      
      // A different marker frees the previous images and asks the layout for a new set, while the
      // same marker reuses the current set.
      if (coLastMarker == null || !lSMarkerId.equals(coLastMarker.getId())) {
        coLastMarker = poMarker;
        
        if (coImages != null) {
          freeResources();
        }
        
        coImages = coLayout.getInfosWindowImages(loContext, poMarker, coRecords, loRecord);
      }
      
      // Loads start only when the window is not yet open, so the rebuild triggered by setImage
      // calling showInfoWindow does not start them again.
      if (coImages != null && !coLastMarker.isInfoWindowShown()) {
        final ImageLoader loLoader = ImageLoader.getInstance();
        // Loads are grouped under the hash of the records' id.
        final int liImageCategory = coRecords.getId().hashCode();
        
        for (final Map.Entry<String, GMapInfosWindowImage> loEntry : coImages.entrySet()) {
          final GMapInfosWindowImage loImage = loEntry.getValue();
          
          loLoader.loadGenericBitmap(liImageCategory,
                                     loImage.getURI(),
                                     loImage.getContextId(),
                                     loImage.getPreferredWidth(),
                                     loImage.getPreferredHeight(),
                                     new InfoWindowImageLoaderListener(this, loEntry.getKey()));
        }
      }
      
      // The view is built with whatever images have loaded so far; later arrivals refresh it
      // through setImage.
      return coLayout.getInfoWindowView(loContext, poMarker, coRecords, loRecord, coImages);
    }

    // Called when getInfoWindow returns null
    // If null, the default info window content is used
    @Override
    public View getInfoContents(final Marker poMarker) {
      return coLayout.getContentView(getActivity(), poMarker, coRecords, coMarkerRecords.get(poMarker.getId()), coImages);
    }
    
    /**
     * Recycles each image's bitmap but keeps the map entries, so coImages is not null afterwards.
     */
    public void freeResources() {
      if (coImages != null) {
        for (final GMapInfosWindowImage loImage : coImages.values()) {
          loImage.recycle();
        }
      }
    }
  }

  /**
   * Forwards one loaded image to the adapter, keyed by cSKey, but only if the adapter still shows
   * the marker that was current when the load began.
   */
  private static class InfoWindowImageLoaderListener implements IImageLoaderListener {
    private final GMapInfoWindowAdapter coAdapter;
    private final String cSKey;
    private String cSMarkerIdSnapshot;
    private int ciDirtyControl;

    InfoWindowImageLoaderListener(final GMapInfoWindowAdapter poAdapter, final String pSKey) {
      cSKey = pSKey;
      coAdapter = poAdapter;
      // The snapshot is taken inside getInfoWindow after coLastMarker is set, so it holds the id
      // of the marker the images belong to.
      cSMarkerIdSnapshot = poAdapter.getLastMarkerId();
    }

    @Override
    public void startLoading() {
    }

    @Override
    public void displayBitmapDrawable(final BitmapDrawable poDrawable) {
      // If another marker has been opened since, e.g. snapshot "m1" against current "m2", the
      // bitmap is recycled instead of being shown.
      if (cSMarkerIdSnapshot.equals(coAdapter.getLastMarkerId())) {
        coAdapter.setImage(cSKey, poDrawable);
      }
      else {
        poDrawable.getBitmap().recycle();
      }
    }

    @Override
    public void displayBitmapDrawableCacheEntry(final ImageLoader.BitmapDrawableCacheEntry poDrawable) {
      // Same check for a cached entry; a stale result has its underlying bitmap recycled.
      if (cSMarkerIdSnapshot.equals(coAdapter.getLastMarkerId())) {
        coAdapter.setImage(cSKey, poDrawable);
      }
      else {
        poDrawable.getBitmapDrawable().getBitmap().recycle();
      }
    }

    @Override
    public void displayPlaceHolder() {
    }

    @Override
    public int getDirtyControl() {
      // Returns the control value last stored by setDirtyControl for the image loader to read
      // back.
      return ciDirtyControl;
    }

    @Override
    public void setDirtyControl(final int piControl) {
      ciDirtyControl = piControl;
    }
  }
}
