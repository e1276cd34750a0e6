/*
 * Item layout contract for list-style items. It builds a view for a record, optionally with an int
 * layout argument, returns a view holder for a view, and binds a record's fields into a root view
 * given the record set.
 */
package net.soltebex.android.layout;

import android.content.Context;
import android.view.View;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;

public interface IViewItemsLayout
    extends IItemsLayout {
    public View getView(Context poContext, RemoteRecord poItem);        
    public View getView(Context poContext, RemoteRecord poItem, int piLayout);        
    public IViewHolder getViewHolder(View poView);
    public void bindFields(View poRootView, RemoteRecords<? extends RemoteRecord> poItemsRecordSet, RemoteRecord poItem);
}
