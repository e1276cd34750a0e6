/*
 * Loads a record collection with support-library loaders and shows it as a list whose checked row
 * follows the back stack. onAttach registers the fragment with the loader callbacks, onStart
 * restarts the loader, and onRecordLoaded, also called from onActivityCreated with a restored
 * record, installs the adapter, click listener and choice mode. In two-pane mode a click that
 * opens a record stores its row under the returned back-stack entry id, and a listener registered
 * on the fragment manager re-checks that row on a pop. That manager is kept with the listener so
 * onDestroyView can unregister it. setupActions places the record's actions and its page layout's
 * actions on the activity's support action bar.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.soltebex.android.R;
import net.soltebex.android.action.IViewGroupAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.IActionBarSupportActivity;
import net.soltebex.android.app.tasks.RemoteRecordLoaderCallbacksV4;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.DynamicRecordAdapter;
import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.layout.IPageLayoutV4;
import net.soltebex.android.layout.LayoutToolkit;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;
import net.soltebex.android.view.ActionBar;

/**
 * Viewer list (classic)
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public abstract class RemoteRecordListFragmentV4 extends ListFragment implements IRemoteRecordFragmentV4, IRemoteRecordFragment {
	/**
	 * restartLoader is given this object, and getRecord and getRecordIdentifier read the loaded
	 * result back from it.
	 */
	final RemoteRecordLoaderCallbacksV4 coLoaderCallbacks = new RemoteRecordLoaderCallbacksV4();

	private final static String STATE_CURRENT_SELECTION = "net.soltebex.android:state_current_selection";
	private final static String STATE_HISTORY_KEYS = "net.soltebex.android:state_history_keys";
	private final static String STATE_HISTORY_VALUES = "net.soltebex.android:state_history_values";

	/**
	 * Maps a back-stack entry id from openRecord to the list position checked when it was pushed;
	 * entry 7 to position 2 lets a pop that leaves entry 7 on top re-check row 2.
	 */
	final SparseIntArray coSelectionHistory = new SparseIntArray();
	/**
	 * Checked row restored from saved state, -1 meaning none; it is applied in two-pane mode after
	 * loading.
	 */
	int ciPendingCurrentSelection = -1;

	private final DynamicRecordAdapter coAdapter;

	/**
	 * The manager the listener was added to, kept so removal reaches the same manager even without
	 * a current getFragmentManager call.
	 */
	private FragmentManager coBackStackManager;
	private FragmentManager.OnBackStackChangedListener coBackStackListener;

	public RemoteRecordListFragmentV4() {
		// The adapter starts with null records; onRecordLoaded fills it.
		this(new DynamicRecordAdapter(null));
	}

	protected RemoteRecordListFragmentV4(DynamicRecordAdapter poAdapter) {
		coAdapter = poAdapter;
	}

	@Override
	public void onAttach(Activity poActivity) {
		super.onAttach(poActivity);
		// Lets the callbacks object report load results to this fragment.
		coLoaderCallbacks.attachFragment(this);
	}

	@Override
	public void onActivityCreated(Bundle poSavedInstanceState) {
		super.onActivityCreated(poSavedInstanceState);
		if (poSavedInstanceState != null) {
			// Restored before getRecord is read below.
			coLoaderCallbacks.onRestoreInstanceState(poSavedInstanceState);
			final int[] laiKeys = poSavedInstanceState.getIntArray(STATE_HISTORY_KEYS);
			final int[] laiValues = poSavedInstanceState.getIntArray(STATE_HISTORY_VALUES);
			coSelectionHistory.clear();
			// Index i of the saved keys pairs with index i of the saved values.
			for (int i = laiKeys.length; i-- > 0;) {
				coSelectionHistory.put(laiKeys[i], laiValues[i]);
			}
			ciPendingCurrentSelection = poSavedInstanceState.getInt(STATE_CURRENT_SELECTION, -1);
			final RemoteRecord loRecord = coLoaderCallbacks.getRecord();
			// A record already held after restore is shown at once.
			if (loRecord != null) {
				onRecordLoaded(loRecord);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start restarts the loader, reloading the list.
		refreshData();
	}

	@Override
	public void onSaveInstanceState(Bundle poOutState) {
		super.onSaveInstanceState(poOutState);

		// The sparse map is flattened into two arrays of equal length so it fits in a Bundle.
		final int[] laiKeys = new int[coSelectionHistory.size()];
		final int[] laiValues = new int[coSelectionHistory.size()];
		for (int i = coSelectionHistory.size(); i-- > 0;) {
			laiKeys[i] = coSelectionHistory.keyAt(i);
			laiValues[i] = coSelectionHistory.valueAt(i);
		}

		poOutState.putIntArray(STATE_HISTORY_KEYS, laiKeys);
		poOutState.putIntArray(STATE_HISTORY_VALUES, laiValues);
		// With no view yet, the pending restored row is saved again unchanged.
		poOutState.putInt(STATE_CURRENT_SELECTION,
				getView() != null ? getListView().getCheckedItemPosition() : ciPendingCurrentSelection);

		coLoaderCallbacks.onSaveInstanceState(poOutState);
	}

	@Override
	public void onDestroyView() {
		// Unregistered before the view goes away, because the listener holds the old ListView.
		removeBackStackListener();
		super.onDestroyView();
	}

	/**
	 * Does nothing when no listener is registered, so calling it twice is harmless.
	 */
	private void removeBackStackListener() {
		if (coBackStackListener != null) {
			coBackStackManager.removeOnBackStackChangedListener(coBackStackListener);
			coBackStackListener = null;
			coBackStackManager = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		IIdentifier loId = coLoaderCallbacks.getRecordIdentifier();
		if (loId != null) {
			// The identifier's hashCode keys the in-memory images cached for this record.
			ImageLoader.getInstance().clearMemoryCache(loId.hashCode());
		}
	}

	public boolean onBackPressed() {
		return false;
	}

	public RemoteRecord getRecord() {
		return coLoaderCallbacks.getRecord();
	}

	/**
	 * Reload data from loader
	 */
	@Override
	public void refreshData() {
		Bundle loBundle = getArguments();
		// Arguments count only if they carry the record id key; otherwise the activity's intent
		// extras are used.
		if (loBundle == null || !loBundle.containsKey("net.soltebex.android:extra_record_id")) {
			loBundle = getActivity().getIntent().getExtras();
		}
		if (loBundle == null) {
			Log.e("DiaAppLib", "Missing arguments in RemoteRecordListFragmentV4");
			// With no bundle the list gets an empty adapter, so nothing is shown.
			setListAdapter(new ArrayAdapter<Object>(getActivity(), -1, new Object[0]));
		} else {
			// Restarting loader 0 replaces any earlier load with one using this bundle.
			getLoaderManager().restartLoader(0, loBundle, coLoaderCallbacks);
		}
	}

	/**
	 * Callback of IRemoteRecordFragment
	 */
	@Override
	public void onRecordLoaded(RemoteRecord poRemoteRecord) {

		LayoutToolkit.setupAds(poRemoteRecord, getActivity(), getView());

		coAdapter.setRecords((RemoteRecords<RemoteRecord>) poRemoteRecord);
		setListAdapter(coAdapter);

		final ListView loView = getListView();
		loView.setOnItemClickListener(new ListItemClickListener());

		final FragmentManager loFragmentManager = getFragmentManager();
		// Two-pane mode is detected by a fragment already placed in the record container.
		if (loFragmentManager.findFragmentById(R.id.container_fragment_record) != null) {
			loView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Any listener from an earlier load is removed before a new one is added.
			removeBackStackListener();
			coBackStackManager = loFragmentManager;
			coBackStackListener = new FragmentManager.OnBackStackChangedListener() {
				// Stack size at registration, used to detect the first pop.
				private int ciBackStackSize = loFragmentManager.getBackStackEntryCount();

				public void onBackStackChanged() {
					final int liBackStackSize = loFragmentManager.getBackStackEntryCount();
					// An emptied stack clears the history, and checking then unchecking row 0
					// clears the single choice.
					if (liBackStackSize == 0) {
						coSelectionHistory.clear();
						// Deselect all
						loView.setItemChecked(0, true);
						loView.setItemChecked(0, false);
					} else if ((liBackStackSize - ciBackStackSize) < 0) {
						final int liCurrentBackEntryId = loFragmentManager
								.getBackStackEntryAt(loFragmentManager.getBackStackEntryCount() - 1).getId();
						if (liCurrentBackEntryId >= 0) {
							final int liPosition = coSelectionHistory.get(liCurrentBackEntryId, -1);
							if (liPosition >= 0) {
								loView.setItemChecked(liPosition, true);
							}
						}
					}
					// Pushes only update the stored size.
					ciBackStackSize = liBackStackSize;
				}
			};
			loFragmentManager.addOnBackStackChangedListener(coBackStackListener);
			if (ciPendingCurrentSelection != -1) {
				getListView().setItemChecked(ciPendingCurrentSelection, true);
			}
		} else {
			loView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}

	}

	@Override
	public void onRecordChanged(RemoteRecord poRecord) {
		return;
	}

	@Override
	public void onRecordReused(RemoteRecord poRecord) {
		return;
	}

	/**
	 * Callback of IRemoteRecordFragment
	 */
	@Override
	public boolean onRecordFailed(int piReasonResourceId) {
		return false;
	}

	/**
	 * Callback of IRemoteRecordFragment
	 */
	@Override
	public boolean onNeedAuth(int piReasonResourceId) {
		return false;
	}

	@Override
	public void setupActions() {
		final RemoteRecord loRecord = coLoaderCallbacks.getRecord();
		if (loRecord != null) {
			// Action bar
			final int liActionsCount = loRecord.getActionsCount();

			final ActionBar loSupportBar = ((IActionBarSupportActivity) getActivity()).getSupportActionBar();
			if (loSupportBar != null) {
				// Each action builds its own view on the support bar, in record order.
				if (liActionsCount > 0) {
					for (int i = 0; i < liActionsCount; i++) {
						IViewGroupAction loAction = (IViewGroupAction) loRecord.getAction(i);
						loAction.setupActionView(loSupportBar, getActivity(), loRecord);
					}
				}

				// Layout actions
				IPageLayoutV4 loLayout = (IPageLayoutV4) DiaappApplication.getRegistry().getPageLayout(loRecord.getLayoutId());
				if (loLayout != null) {
					loLayout.setupLayoutActions(loSupportBar, getActivity(), loRecord);
				}
			}

		}
	}

	private class ListItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> poAdapter, View aRow, int piPosition, long plId) {
			final RemoteRecords<RemoteRecord> loRecord = (RemoteRecords<RemoteRecord>) coLoaderCallbacks.getRecord();

			final IPageLayout loLayout = DiaappApplication.getRegistry().getPageLayout(loRecord.getLayoutId());

			if (loLayout == null) {
				// Without a page layout, plId indexes the record to show directly.
				LayoutToolkit.showRecord(getActivity(), loRecord.getRecord((int) plId));
			} else {
				// A negative entry id means nothing was pushed, so the row is neither checked nor
				// recorded.
				int liBackStackEntryId = loLayout.openRecord(getActivity(), loRecord, (int) plId);
				if (liBackStackEntryId >= 0) {
					RemoteRecordListFragmentV4.this.getListView().setItemChecked(piPosition, true);
					coSelectionHistory.put(liBackStackEntryId, piPosition);
				}
			}
		}
	}
}
