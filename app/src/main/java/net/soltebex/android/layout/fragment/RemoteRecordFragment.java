package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;

import net.soltebex.android.action.IActionBarAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.tasks.AbstractRemoteRecordLoaderCallbacks;
import net.soltebex.android.app.tasks.RemoteRecordLoaderCallbacks;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.IPageLayoutV11;
import net.soltebex.android.layout.LayoutToolkit;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;

/**
 * Fragment that provides {@link RemoteRecord}(s) loading and management.<br>
 * Loading is handled by {@link RemoteRecordLoaderCallbacks}.<br>
 * Fragment will load it's record using either it's argument {@link Bundle}, if any or the
 * parent Activity Intent's {@link Bundle}.<br>
 * <i>This Fragment provides support loosely coupled with parent Activity (that is, it may be
 * attached to any Activity, custom behavior may be defined in the parent Activity).</i>
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
abstract public class RemoteRecordFragment extends Fragment implements IRemoteRecordFragment {

    /**
     * A single callbacks object per fragment. It holds the loaded record and saves and restores
     * its state.
     */
    protected final AbstractRemoteRecordLoaderCallbacks coLoaderCallbacks;

    /** Constructor. */
    public RemoteRecordFragment() {
        // Created in the constructor so it exists before onAttach links it to this fragment.
        coLoaderCallbacks = new RemoteRecordLoaderCallbacks();
    } /* RemoteRecordFragment */

    /** {@inheritDoc} */
    @Override
    public void onAttach(Activity poActivity) {
        super.onAttach(poActivity);
        // Links the callbacks to this fragment before any loader starts in onStart.
        this.coLoaderCallbacks.attachFragment(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle poSavedInstanceState) {
        super.onActivityCreated(poSavedInstanceState);

        // Needed for onPrepareOptionsMenu to run and add the record's actions.
        this.setHasOptionsMenu(true);

        // Load instance state, if any, after record is loaded
        if (poSavedInstanceState != null) {
            // Restore state values and trigger full layout reload
            coLoaderCallbacks.onRestoreInstanceState(poSavedInstanceState);
            // Trigger full record build up
            RemoteRecord loRecord = coLoaderCallbacks.getRecord();
            // Without a restored record, the view is built when the loader started in onStart
            // delivers one.
            if (loRecord != null) {
                this.onRecordLoaded(loRecord);
            }
        }
    } /* onActivityCreated */

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        // Instantiate a new loader instance that will load and build up from the record
        Bundle loBundle = this.getArguments();
        // Arguments are used only when they carry the record id key. Otherwise the parent
        // Activity's Intent extras are used.
        if (loBundle == null || !loBundle.containsKey("net.soltebex.android:extra_record_id")) {
            loBundle = getActivity().getIntent().getExtras();
        }
        // With no bundle from either source, no loader is started and nothing is loaded.
        if (loBundle != null) {
            // initLoader reuses an existing loader with id 0, so calling it on every onStart does
            // not reload. refreshData forces a reload instead.
            getLoaderManager().initLoader(0, loBundle, coLoaderCallbacks);
        }
    } /* onStart */

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle poOutState) {
        super.onSaveInstanceState(poOutState);
        // Restored in onActivityCreated when the fragment is recreated.
        coLoaderCallbacks.onSaveInstanceState(poOutState);
    }

    /** {@inheritDoc} */
    @Override
    public void onDetach() {
        super.onDetach();

        // Cleanup the record's images from the memory cache
        IIdentifier loId = coLoaderCallbacks.getRecordIdentifier();
        if (loId != null) {
            // Drops this record's cached images, keyed by the identifier's hashCode. Nothing is
            // cleared when no record was identified.
            ImageLoader.getInstance().clearMemoryCache(loId.hashCode());
        }
    } /* onDetach */

    /** {@inheritDoc} */
    @Override
    public boolean onBackPressed() {
        // Default back pressed behavior
        return false;
    } /* onBackPressed */

    /** {@inheritDoc} */
    @Override
    public RemoteRecord getRecord() {
        return coLoaderCallbacks.getRecord();
    } /* getRecord */

    /** {@inheritDoc} */
    @Override
    public void refreshData() {
        Bundle loBundle = this.getArguments();
        // Same bundle selection as onStart.
        if (loBundle == null || !loBundle.containsKey("net.soltebex.android:extra_record_id")) {
            loBundle = getActivity().getIntent().getExtras();
        }
        if (loBundle == null) {
            Log.e("DiaAppLib", "Missing arguments in RemoteRecordFragment");
        }
        else {
            // restartLoader discards loader 0 and loads the record again.
            getLoaderManager().restartLoader(0, loBundle, coLoaderCallbacks);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onRecordLoaded(RemoteRecord poRemoteRecord) {
        // Setup ads view
        LayoutToolkit.setupAds(poRemoteRecord, getActivity(), getView());
    } /* onRecordLoaded */

    /** {@inheritDoc} */
    @Override
    public void onRecordChanged(RemoteRecord poRemoteRecord) {
        // Nothing to do
    } /* onRecordChanged */

    /** {@inheritDoc} */
    @Override
    public void onRecordReused(RemoteRecord poRemoteRecord) {
        // Nothing to do
    } /* onRecordReused */

    /** {@inheritDoc} */
    @Override
    public boolean onRecordFailed(int piReasonResourceId) {
        // Nothing to do
        return false;
    } /* onRecordFailed */

    /** {@inheritDoc} */
    @Override
    public boolean onNeedAuth(int piReasonResourceId) {
        // Nothing to do
        return false;
    } /* onNeedAuth */

    /** {@inheritDoc} */
    @Override
    public void onPrepareOptionsMenu(Menu poMenu) {
        super.onPrepareOptionsMenu(poMenu);

        // Actions are defined in the RemoteRecord

        RemoteRecord loRecord = coLoaderCallbacks.getRecord();
        // Until a record exists, the menu is left unchanged.
        if (loRecord == null) {
            // Nothing to prepare
            return;
        }

        // Check record's actions
        int liActionsCount = loRecord.getActionsCount();
        if (liActionsCount > 0) {
            for (int i = 0; i < liActionsCount; i++) {
                // Every record action must be an IActionBarAction for this cast.
                IActionBarAction loAction = (IActionBarAction)loRecord.getAction(i);
                // The menu is prepared each time it is shown, so actions already present are
                // skipped to avoid duplicates.
                if (poMenu.findItem(loAction.getId()) == null) {
                    // Order starts at 1. For example, the third action (i = 2) gets order 3.
                    loAction.setupActionMenuItem(getActivity(), poMenu, 1 + i, loRecord);
                }
            }
        }

        // Check layout's actions
        IPageLayoutV11 loLayout = (IPageLayoutV11)DiaappApplication.getRegistry()
            .getPageLayout(loRecord.getLayoutId()); // Registry is required
        // The layout may be missing from the registry. A registered layout must implement
        // IPageLayoutV11.
        if (loLayout != null) {
            loLayout.setupLayoutActions(poMenu, loRecord);
        }

    } /* onPrepareOptionsMenu */

}
