package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.soltebex.android.action.IViewGroupAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.IActionBarSupportActivity;
import net.soltebex.android.app.tasks.AbstractRemoteRecordLoaderCallbacksV4;
import net.soltebex.android.app.tasks.RemoteRecordLoaderCallbacksV4;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.IPageLayoutV4;
import net.soltebex.android.layout.LayoutToolkit;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;
import net.soltebex.android.view.ActionBar;

/**
 * Fragment that provides {@link RemoteRecord}(s) loading and management.<br>
 * Support Fragment version, usable on devices running API Level 4 minimum.
 * @see RemoteRecordFragment
 */
@TargetApi(Build.VERSION_CODES.DONUT)
abstract public class RemoteRecordFragmentV4 extends Fragment implements IRemoteRecordFragmentV4 {

    /**
     * A single callbacks object per fragment. It holds the loaded record and saves and restores
     * its state.
     */
    protected final AbstractRemoteRecordLoaderCallbacksV4 coLoaderCallbacks;

    /** Constructor. */
    public RemoteRecordFragmentV4() {
        // Created in the constructor so it exists before onAttach links it to this fragment.
        coLoaderCallbacks = new RemoteRecordLoaderCallbacksV4();
    } /* RemoteRecordFragmentV4 */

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
            Log.e("DiaAppLib", "Missing arguments in RemoteRecordFragmentV4");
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

    /**
     * {@inheritDoc}
     * Uses the parent's Activity action bar.
     */
    @Override
    public void setupActions() {
        // Actions are defined in the RemoteRecord

        RemoteRecord loRecord = coLoaderCallbacks.getRecord();
        // Until a record exists, no actions are set up.
        if (loRecord == null) {
            // Nothing to prepare
            return;
        }
        int liActionsCount = loRecord.getActionsCount();
        // The parent Activity must implement IActionBarSupportActivity for this cast.
        ActionBar loSupportBar = ((IActionBarSupportActivity)this.getActivity()).getSupportActionBar();

        // Without an action bar, neither record nor layout actions are set up.
        if (loSupportBar != null) {
            // Check record's actions
            if (liActionsCount > 0) {
                // Every record action must be an IViewGroupAction for the cast below.
                for (int i = 0; i < liActionsCount; i++) {
                    ((IViewGroupAction)loRecord.getAction(i)).setupActionView(loSupportBar, getActivity(), loRecord);
                } // for
            } // if

            // Check layout's actions
            IPageLayoutV4 loLayout = (IPageLayoutV4)DiaappApplication.getRegistry()
                .getPageLayout(loRecord.getLayoutId()); // Registry is required
            // The layout may be missing from the registry. A registered layout must implement
            // IPageLayoutV4.
            if (loLayout != null) {
                loLayout.setupLayoutActions(loSupportBar, getActivity(), loRecord);
            }

        }// if
    }

}
