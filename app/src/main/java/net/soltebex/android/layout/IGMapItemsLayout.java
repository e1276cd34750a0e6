/*
 * Item layout contract for map collections. One method returns MarkerOptions for a record, and
 * three build info-window material from a marker, the record set and the record. The two view
 * builders take an images map of the same type that getInfosWindowImages returns.
 */
package net.soltebex.android.layout;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.util.map.GMapInfosWindowImage;

public interface IGMapItemsLayout
    extends IItemsLayout {
    public HashMap<String,GMapInfosWindowImage> getInfosWindowImages(Context poContext, Marker poMarker, RemoteRecords<RemoteRecord> poRecords, RemoteRecord poRecord);
    public View getInfoWindowView(Context poContext, Marker poMarker, RemoteRecords<RemoteRecord> poRecords, RemoteRecord poRecord, HashMap<String,GMapInfosWindowImage> poImages);
    public View getContentView(Context poContext, Marker poMarker, RemoteRecords<RemoteRecord> poRecords, RemoteRecord poRecord, HashMap<String,GMapInfosWindowImage> poImages);
    /**
     * GMapItemsLayout returns null here when a record has no usable location.
     */
    public MarkerOptions getMarker(RemoteRecord poItem);
}
