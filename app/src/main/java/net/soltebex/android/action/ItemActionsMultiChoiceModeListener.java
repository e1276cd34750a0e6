/*
 * Connects the list's multi-choice action mode to the record set's item actions. When the mode is
 * created, each action whose id is not already in the menu sets up its item. When an item is
 * clicked, the action with the matching id gets the checked list positions, and the mode is
 * finished. Both callbacks share the three fields set at construction.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ItemActionsMultiChoiceModeListener implements AbsListView.MultiChoiceModeListener {

	private final RemoteRecords<RemoteRecord>	coRecords;
	private final ListView						coListView;
	private final IRemoteRecordFragment			coFragment;

	public ItemActionsMultiChoiceModeListener(final RemoteRecords<RemoteRecord> poRecords, final IRemoteRecordFragment poFragment, final ListView poView) {
		coRecords = poRecords;
		coListView = poView;
		coFragment = poFragment;
	}

	@Override
	public boolean onPrepareActionMode(final ActionMode poMode, final Menu poMenu) {
		return false;
	}

	@Override
	public void onDestroyActionMode(final ActionMode poMode) {
	}

	@Override
	public boolean onCreateActionMode(final ActionMode poMode, final Menu poMenu) {
		final int liActionsCount = coRecords.getItemActionsCount();
		if (liActionsCount > 0) {
			final Context loContext = coListView.getContext();
			for (int liAction = 0; liAction < liActionsCount; liAction++) {
				final IItemAction loAction = coRecords.getItemAction(liAction);
				if (poMenu.findItem(loAction.getId()) == null) {
					// The order is CATEGORY_CONTAINER plus the action's index, which keeps the
					// record set's order. The record set itself is passed as the RemoteRecord.
					loAction.setupActionMenuItem(loContext, poMenu, Menu.CATEGORY_CONTAINER + liAction, coRecords);
				}
			}
			// True is returned in both cases, so the action mode starts even when there are no
			// item actions.
			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean onActionItemClicked(final ActionMode poMode, final MenuItem poItem) {
		final int liId = poItem.getItemId();
		for (int liAction = coRecords.getItemActionsCount(); liAction-- > 0;) {
			final IItemAction loAction = coRecords.getItemAction(liAction);
			if (loAction.getId() == liId) {
				// The array is sized by the checked count and filled while scanning from the last
				// position down, so positions arrive in descending order: checking 1 and 4 gives
				// [4, 1].
				final int[] laiCheckedPositions = new int[coListView.getCheckedItemCount()];
				int liCheck = 0;
				for (int liItem = coListView.getCount(); liItem-- > 0;) {
					if (coListView.isItemChecked(liItem)) {
						laiCheckedPositions[liCheck++] = liItem;
					}
				}
				loAction.performAction(coFragment, coRecords, laiCheckedPositions);
				poMode.finish();
				return true;
			}
		}
		// False when no action's id matches the clicked item.
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(final ActionMode poMode, final int piPosition, final long plId, final boolean pbChecked) {
	}

}
