/*
 * Item actions add a menu entry for a record set and then act on the records at the list positions
 * the user checked.
 */
package net.soltebex.android.action;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;

/**
 * Applies on a list of RemoteRecord.
 * 
 */
public interface IItemAction extends IActionBarAction {

	public void performAction(final IRemoteRecordFragment poFragment, final RemoteRecords<RemoteRecord> poRecords, final int[] paiCheckedPositions);

}
