/*
 * Default map item layout for record collections. getMarker turns a record's location, title,
 * summary and style fields into MarkerOptions, and getInfoWindowView inflates a balloon view
 * filled from the title, date, author and summary fields. Marker icons are resolved by style name
 * and kept in a per-instance cache. getInfosWindowImages and getContentView return null, so a
 * subclass overrides them, or any other method, to customize the map.
 */
package net.soltebex.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaappmap.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.util.map.GMapInfosWindowImage;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/*
 * Default map layout for Geolocalisation collections.
 * It can be customized by heriting this class and overriding methods
 */
public class GMapItemsLayout
    implements IGMapItemsLayout {

    /**
     * Maps a style name to its icon. A null value records that no drawable exists for that style,
     * so the resource lookup is not repeated for it.
     */
    private final HashMap<String, BitmapDescriptor> coIconsCache;

    //
    // Constructors
    //
    public GMapItemsLayout() {
	super();

	coIconsCache = new HashMap<String, BitmapDescriptor>();
    }
    
    /*
     * GMapItemsLayout implementation
     */    
    @Override
    public HashMap<String,GMapInfosWindowImage> getInfosWindowImages(Context poContext, Marker poMarker, RemoteRecords<RemoteRecord> poRecords, RemoteRecord poRecord) {
	// Override this method to provide images
	return null;
    }

    @Override
    public View getInfoWindowView(Context poContext, Marker poMarker, RemoteRecords<RemoteRecord> poRecords, RemoteRecord poRecord, HashMap<String,GMapInfosWindowImage> poImages) {
	LayoutInflater loInflater;
	View loView;
	String lSText;
	TextView loTextView;

	loInflater = (LayoutInflater)poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// The view is inflated without a parent, so the returned view is detached and the layout
	// params of the XML root are not applied.
	loView = loInflater.inflate(R.layout.balloon_overlay_default, null);

	loTextView = (TextView)loView.findViewById(R.id.balloon_item_title);
	// Each field view is optional in the layout, and a missing view is skipped. A missing field
	// value clears the text and sets GONE, so the view takes no space.
	if (loTextView != null) {
	    lSText = poRecord.getFieldValue("title");
	    if (lSText == null) {
		loTextView.setText("");
		loTextView.setVisibility(View.GONE);
	    } else {
		loTextView.setText(lSText);
		loTextView.setVisibility(View.VISIBLE);
	    }	    
	}
    
	// Date and author follow the same show-or-hide rule through setupField.
	setupField((TextView)loView.findViewById(R.id.balloon_item_date), poRecord, "date");	
	setupField((TextView)loView.findViewById(R.id.balloon_item_author), poRecord, "author");
    	
	loTextView = (TextView)loView.findViewById(R.id.balloon_item_snippet);
	if (loTextView != null) {
	    lSText = poRecord.getFieldValue("summary");
	    if (lSText == null) {
		loTextView.setText("");
		loTextView.setVisibility(View.GONE);
	    } else {
		// Cut long summaries at the first word boundary after 200 characters
		if (lSText.length() > 200) {
		    int liNextWordPos;
		    
		    // The search starts at index 200, so the cut falls at the first space at or after that
		    // point. For example, a 250-character summary whose next space is at index 212 becomes
		    // its first 212 characters plus " ...". With no space at or after 200, the whole text
		    // is kept.
		    liNextWordPos = lSText.indexOf(' ', 200);
		    if (liNextWordPos != -1) {
			lSText = lSText.substring(0, liNextWordPos) + " ...";
		    }
		}
		
		loTextView.setText(lSText);
		loTextView.setVisibility(View.VISIBLE);
	    }	    
	}

	return loView;
    }

    @Override
    public View getContentView(Context poContext, Marker poMarker, RemoteRecords<RemoteRecord> poRecords, RemoteRecord poRecord, HashMap<String,GMapInfosWindowImage> poImages) {
	// Not implemented by default, customize me!
	return null;
    }

    @Override
    public MarkerOptions getMarker(net.soltebex.android.entities.RemoteRecord poRecord) {
	MarkerOptions loMarkerOpts;
	String lSLocation;

	// This stays null when the record has no location field, so the caller receives null for a
	// record that cannot be placed.
	loMarkerOpts = null;

	lSLocation = poRecord.getFieldValue("location");
	if (lSLocation != null) {
	    JSONObject loLocationObject;
	    String lSText;

	    loMarkerOpts = new MarkerOptions();

	    // title may receive null when the record has no title field.
	    loMarkerOpts.title(poRecord.getFieldValue("title"));
	    lSText = poRecord.getFieldValue("summary");
	    if (lSText != null) {
		// This applies the same 200-character word-boundary cut as the info window snippet.
		if (lSText.length() > 200) {
		    int liNextWordPos;

		    liNextWordPos = lSText.indexOf(' ', 200);
		    if (liNextWordPos != -1) {
			lSText = lSText.substring(0, liNextWordPos) + " ...";
		    }
		}

		loMarkerOpts.snippet(lSText);
	    }

	    try {
		// The location field is parsed as a JSON object with numeric lat and lon members.
		// Malformed JSON or a missing member throws JSONException, and the whole marker is dropped
		// by returning null.
		loLocationObject = new JSONObject(lSLocation);
		loMarkerOpts.position(new LatLng(loLocationObject.getDouble("lat"), loLocationObject.getDouble("lon")));
	    } catch (JSONException loException) {
		return null;
	    }

	    lSText = poRecord.getFieldValue("style");
	    if (lSText == null) {
		// A record without a style falls back to the drawable name default_marker.
		lSText = "default_marker";
	    }

	    // Icons are cached by style name, including styles without a drawable
	    BitmapDescriptor loIcon = null;
	    if (coIconsCache.containsKey(lSText)) {
		loIcon = coIconsCache.get(lSText);
	    } else {
		int liRes = DiaappApplication.getInstance().getResourceConstant("drawable", lSText);
		// A result of -1 is taken to mean no drawable has that name. The null is still cached, so
		// later records with this style skip the lookup and keep the map's default marker icon.
		if (liRes == -1) {
		    coIconsCache.put(lSText, null);
		} else {
		    loIcon = BitmapDescriptorFactory.fromResource(liRes);
		    coIconsCache.put(lSText, loIcon);
		}
	    }

	    if (loIcon != null) {
		loMarkerOpts.icon(loIcon);
	    }
	}

	return loMarkerOpts;
    }

    //
    // Miscelleaneous methods
    //
    protected void setupField(TextView poView,RemoteRecord poItem,String pSFieldName) {
	String lSText;

	// A null view means the field is absent from the layout and is ignored. Otherwise an absent
	// value hides the view and a present one shows it.
	if (poView != null) {
	    lSText = poItem.getFieldValue(pSFieldName);
	    if (lSText == null) {
		poView.setText("");
		poView.setVisibility(View.GONE);
	    } else {
		poView.setText(lSText);
		poView.setVisibility(View.VISIBLE);
	    }
	}
    }
}
