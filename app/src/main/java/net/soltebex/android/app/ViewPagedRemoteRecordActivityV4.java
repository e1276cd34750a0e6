/*
 * Shows a loaded collection of remote records as swipeable pages built with support-library
 * fragments and loaders, and uses the custom ActionBar supplied by ActionBarSupportActivity.
 * onCreate takes the record identifier and starting page from the intent or saved state, sets the
 * bar's title and subtitle, creates the pager with an adapter that reads the records from the
 * shared loader callbacks, and attaches those callbacks; onStart then starts loader 0. Whenever
 * the pager's primary page changes, the adapter stores that fragment and calls reloadActions,
 * which clears the bar and lets the current fragment add its own actions. Early activity results
 * wait in one pending slot until onRecordLoaded finds a listener, and sensor listeners go to a
 * lazily created FilteredSensorsManager.
 */
package net.soltebex.android.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import net.soltebex.android.R;
import net.soltebex.android.app.tasks.ViewPagerLoaderCallbacksV4;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.IPageLayoutV4;
import net.soltebex.android.layout.fragment.IRemoteRecordFragmentV4;
import net.soltebex.android.layout.fragment.IRemoteRecordListener;
import net.soltebex.android.sensor.FilteredSensorsManager;
import net.soltebex.android.sensor.IFilteredSensorListener;
import net.soltebex.android.sensor.ISensorTracker;
import net.soltebex.android.sensor.ISensorsAwareActivity;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.PendingActivityResult;
import net.soltebex.android.util.dialog.DialogFragmentFactory;
import net.soltebex.android.view.ActionBar;

/**
 * Basic implementation to host a layout fragment in a simplest possible way.
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class ViewPagedRemoteRecordActivityV4 extends ActionBarSupportActivity implements IRemoteRecordActivity,
    ISensorsAwareActivity, IExternalResultAwareActivity, IRemoteRecordListener
{
    // ================================
    // PUBLIC CONSTANTS
    // ================================
    /** Parameter for initial record index. */
    public static final String EXTRA_INIT_RECORD_INDEX = "net.soltebex.android:extra_record_index";
    
    // ================================
    // PRIVATE MEMBERS
    // ================================
    /** Callbacks linked to this activity. */
    final ViewPagerLoaderCallbacksV4  coLoaderCallbacks        = new ViewPagerLoaderCallbacksV4();

    /** Current identifier. */
    private IIdentifier      coIdentifier;
    /** Current index in record pager. */
    private int              ciCurrentInitIndex;

    /** Sensors manager. */
    private FilteredSensorsManager coSensorsManager;

    /** List of activity result listeners keyed by request code. */
    private SparseArray<IOnActivityResultListener> coActivityResultListeners;
    /** Activity result that arrived too early. */
    private PendingActivityResult                  coPendingActivityResult;
    
    // ================================
    // INHERITED METHODS
    // ================================
    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    protected void onCreate(final Bundle poSavedInstanceState)
    {
        super.onCreate(poSavedInstanceState);
        
        setContentView(R.layout.activity_layout_viewpager);

        // A fresh launch reads the intent extras; a recreation reads what onSaveInstanceState
        // wrote, the only source of a pending activity result.
        if (poSavedInstanceState == null)
        {
            final Bundle loArguments = getIntent().getExtras();
            // With no extras, the identifier stays null and the index stays 0, leading to the
            // fatal error branch.
            if (loArguments != null)
            {
                coIdentifier = loArguments.getParcelable("net.soltebex.android:extra_record_id");
                
                // A missing index falls back to 0, the first page.
                ciCurrentInitIndex = loArguments.getInt(EXTRA_INIT_RECORD_INDEX, 0);
            }
        }
        else
        {
            // These keys match those written in onSaveInstanceState, so the identifier, pending
            // result and index survive a recreation.
            coIdentifier = poSavedInstanceState.getParcelable("net.soltebex.android:extra_record_id");
            coPendingActivityResult = poSavedInstanceState.getParcelable("net.soltebex.android:extra_pending_activity_result");

            ciCurrentInitIndex = poSavedInstanceState.getInt(EXTRA_INIT_RECORD_INDEX, 0);
        }
        
        // With no identifier neither the pager nor the loader callbacks are set up, and onStart
        // skips the loader as well.
        if (coIdentifier == null)
        {
            Log.e("DiaAppLib", "Missing record identifier");
            DialogFragmentFactory.getInstance().showFatalErrorDialog(this, R.string.error_title_generic, R.string.error_internal);
        }
        else
        {
            // This is the custom bar from ActionBarSupportActivity; only its title and subtitle
            // are set here, and its actions are managed by reloadActions.
            final ActionBar loBar = getSupportActionBar();
            if (loBar != null)
            {
                // An empty title or subtitle resource leaves the bar's current text in place.
                CharSequence lSText = getText(R.string.actionbar_title);
                if (lSText != null && lSText.length() > 0)
                {
                    loBar.setTitle(lSText);
                }
                lSText = getText(R.string.actionbar_subtitle);
                if (lSText != null && lSText.length() > 0)
                {
                    loBar.setSubTitle(lSText);
                }
            }

            setContentView(R.layout.activity_layout_viewpager);

            // Instanciate a ViewPager and a PagerAdapter.
            final ViewPager loViewPager = (ViewPager)this.findViewById(R.id.pager);
            // The support fragment manager is needed because the adapter extends the
            // support-library FragmentStatePagerAdapter.
            final RemoteRecordsAdapter loAdapter = new RemoteRecordsAdapter(getSupportFragmentManager());
            loViewPager.setAdapter(loAdapter);
            loAdapter.notifyDataSetChanged();

            // Link the current activity with the loader
            coLoaderCallbacks.attachActivity(this);

            if (poSavedInstanceState != null)
            {
                // Reset the loader only in case of orientation changed
                coLoaderCallbacks.onRestoreInstanceState(poSavedInstanceState);
                
                // Manually invoke callback in case of record already loaded
                final RemoteRecord loRecord = coLoaderCallbacks.getRecord();
                // When the restored callbacks already hold a record, onRecordLoaded runs at once,
                // filling the pages and delivering any pending result without waiting for the
                // loader.
                if (loRecord != null)
                {
                    onRecordLoaded(loRecord);
                }
            }
        }
    }
    
    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public void onStart()
    {
        super.onStart();

        // Prepare the loader
        final Bundle loBundle = new Bundle();
        loBundle.putParcelable("net.soltebex.android:extra_record_id", coIdentifier);
        // initLoader reuses an existing loader with id 0 and ignores the bundle, so the identifier
        // only matters when the loader is first created. Without an identifier onCreate has shown
        // the fatal dialog and there is nothing to load.
        if (coIdentifier != null)
        {
            getSupportLoaderManager().initLoader(0, loBundle, coLoaderCallbacks);
        }
    }
    
    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public void reloadActions()
    {
        // The bar is emptied first so actions of the previously shown page do not remain next to
        // those of the new one.
        final ActionBar loBar = getSupportActionBar();
        if (loBar != null)
        {
            loBar.removeActions();
            Log.d("DiaAppLib", "REMOVE ACTIONS");
        }
        
        final ViewPager loPager = (ViewPager)findViewById(R.id.pager);
        final RemoteRecordsAdapter loAdapter = (RemoteRecordsAdapter)loPager.getAdapter();
        // The fragment is the one the adapter stored in its last setPrimaryItem call, not one
        // looked up by position; it is null until a page first becomes primary, leaving the bar
        // without actions.
        final IRemoteRecordFragmentV4 loFragment = (IRemoteRecordFragmentV4)loAdapter.getActiveFragment(loPager, loPager.getCurrentItem());
        if (loFragment != null)
        {
            loFragment.setupActions();
            Log.d("DiaAppLib", "ADD ACTIONS");
        }
    }
    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public IIdentifier getRecordIdentifier()
    {
        // Null only when onCreate found no identifier and showed the fatal error dialog.
        return coIdentifier;
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public boolean onCreateOptionsMenu(final Menu poMenu)
    {
        // Menu creation and item handling are delegated to the application-wide menu manager,
        // whose boolean is returned to Android unchanged.
        return DiaappApplication.getMenuManager().onCreateOptionsMenu(this, poMenu);
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public boolean onOptionsItemSelected(final MenuItem poItem)
    {
        return DiaappApplication.getMenuManager().onOptionsItemSelected(this, poItem);
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    protected void onSaveInstanceState(final Bundle poOutState)
    {
        super.onSaveInstanceState(poOutState);
        // Everything onCreate reads back on recreation is written here under the same keys.
        poOutState.putParcelable("net.soltebex.android:extra_record_id", coIdentifier);
        // The callbacks add their own state to this bundle and get it back through
        // onRestoreInstanceState in onCreate.
        coLoaderCallbacks.onSaveInstanceState(poOutState);
        poOutState.putInt(EXTRA_INIT_RECORD_INDEX, ciCurrentInitIndex);
        // Written only when a result is waiting, so a restored activity without one reads null for
        // it.
        if (coPendingActivityResult != null)
        {
            poOutState.putParcelable("net.soltebex.android:extra_pending_activity_result", coPendingActivityResult);
        }
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public ISensorTracker registerListener(final IFilteredSensorListener poListener)
    {
        // The manager is created on the first registration; before that the lifecycle forwarding
        // below has nothing to call.
        if (coSensorsManager == null)
        {
            coSensorsManager = new FilteredSensorsManager();
        }

        return coSensorsManager.registerListener(poListener);
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public void unregisterListener(final IFilteredSensorListener poListener)
    {
        // Unregistering before any registration is a no-op.
        if (coSensorsManager != null)
        {
            coSensorsManager.unregisterListener(poListener);
        }
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    protected void onPause()
    {
        super.onPause();

        // Pause, resume and destroy reach the sensor manager only once it exists, in the order the
        // activity receives them.
        if (coSensorsManager != null)
        {
            coSensorsManager.onPause();
        }
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    protected void onResume()
    {
        super.onResume();

        if (coSensorsManager != null)
        {
            coSensorsManager.onResume();
        }
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (coSensorsManager != null)
        {
            coSensorsManager.onDestroy();
        }
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public void registerListener(final int piRequestCode, final IOnActivityResultListener poListener)
    {
        // The table is created lazily; a second listener for the same request code replaces the
        // first, as SparseArray.put overwrites by key.
        if (coActivityResultListeners == null)
        {
            coActivityResultListeners = new SparseArray<IOnActivityResultListener>();
        }

        coActivityResultListeners.put(piRequestCode, poListener);
    }

    /**
     * A result goes straight to the listener for its request code; with no table or no matching
     * entry it is kept in the single pending slot, replacing any result already there.
     */
    @Override
    protected void onActivityResult(final int piRequestCode, final int piResultCode, final Intent poData)
    {
        if (coActivityResultListeners == null)
        {
            coPendingActivityResult = new PendingActivityResult(piRequestCode, piResultCode, poData);
        }
        else
        {
            final IOnActivityResultListener loListener = coActivityResultListeners.get(piRequestCode);
            if (loListener == null)
            {
                coPendingActivityResult = new PendingActivityResult(piRequestCode, piResultCode, poData);
            }
            else
            {
                loListener.onResultCode(piRequestCode, piResultCode, poData);
            }
        }
    }
    
    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void onRecordLoaded(final RemoteRecord poRecord)
    {
        // Each record load retries the pending result; it is cleared only when a listener for its
        // request code exists, otherwise it stays for the next load.
        if (coPendingActivityResult != null && coActivityResultListeners != null)
        {
            final IOnActivityResultListener loListener = coActivityResultListeners.get(coPendingActivityResult.getRequestCode());
            if (loListener != null)
            {
                loListener.onResultCode(coPendingActivityResult.getRequestCode(), coPendingActivityResult.getResultCode(), coPendingActivityResult.getIntent());
                coPendingActivityResult = null;
            }
        }
        
        // Only a load for the identifier this activity was opened with refreshes the pager;
        // records with another id leave the pages alone.
        if (poRecord.getId().equals(coIdentifier))
        {
            final ViewPager loViewPager = (ViewPager)this.findViewById(R.id.pager);
            // The notify comes first so every page rebuilds from the loaded record; the current
            // item is set afterwards.
            loViewPager.getAdapter().notifyDataSetChanged();
            // ciCurrentInitIndex is set only in onCreate and does not follow swipes, so each load
            // goes back to the starting page; with 5 records and index 3 the fourth page is shown,
            // and an index past the end is clamped by ViewPager to the last page.
            loViewPager.setCurrentItem(ciCurrentInitIndex);
        }
    }
    
    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public void onRecordChanged(final RemoteRecord poRecord)
    {
        // Nothing to do.
    }

    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public void onRecordReused(final RemoteRecord poRecord)
    {
        // Nothing to do.
    }
    
    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public boolean onRecordFailed(final int piStringReason)
    {
        // Failure and authentication requests are both answered with false, with no further action
        // here.
        return false;
    }
    
    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public boolean onNeedAuth(final int piStringReason)
    {
        return false;
    }
    
    // ================================================================================
    // {@inheritDoc}.
    // ================================================================================
    @Override
    public void refreshView()
    {
        // Loads the list again, with the bundle that onStart gives the loader.
        final Bundle loBundle = new Bundle();
        loBundle.putParcelable("net.soltebex.android:extra_record_id", coIdentifier);
        // Unlike initLoader in onStart, restartLoader discards loader 0 and creates a new one from
        // this bundle, so the records are fetched again.
        getSupportLoaderManager().restartLoader(0, loBundle, coLoaderCallbacks);
    }
    
    // ================================
    // INNER CLASSES
    // ================================
    /**
     * Override FragmentPagerAdapter to specify our own data structure.
     * 
     */
    private class RemoteRecordsAdapter extends FragmentStatePagerAdapter
    {
        /** Currently activated fragment. */
        private Fragment coActiveFragment;

        /**
         * Constructor.
         * 
         * @param poManager
         *            Fragment manager.
         */
        RemoteRecordsAdapter(final FragmentManager poManager)
        {
            // FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their
            // saved state, recreating them through getItem.
            super(poManager);
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public int getCount()
        {
            // The loaded record is read as a RemoteRecords collection with one page per element;
            // before any load the count is 0.
            final RemoteRecords<RemoteRecord> loRecords = (RemoteRecords)coLoaderCallbacks.getRecord();
            return loRecords == null ? 0 : loRecords.size();
        }

        /**
         * {@inheritDoc}
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public Fragment getItem(final int piPosition)
        {
            Fragment loFragment = null;

            final RemoteRecords<RemoteRecord> loRecords = (RemoteRecords)coLoaderCallbacks.getRecord();
            if (loRecords != null)
            {
                // The pager position is the index into the collection, so page 0 shows the first
                // record.
                final RemoteRecord loRecord = loRecords.getRecord(piPosition);

                // The fragment is built by the layout the application registry returns for the
                // record's layout id, given this activity and the record's id.
                final IPageLayoutV4 loLayout = (IPageLayoutV4)DiaappApplication.getRegistry().getPageLayout(loRecord.getLayoutId());
                // An unknown layout id is logged rather than thrown, and the page gets an empty
                // fragment.
                if (loLayout == null)
                {
                    Log.e("DiaAppLib", "Unsupported layout §", loRecord.getLayoutId());
                    loFragment = new Fragment();
                }
                else
                {
                    loFragment = loLayout.getMainFragment(ViewPagedRemoteRecordActivityV4.this, loRecord.getId());
                }
            }
            
            // Null only when no records are loaded.
            return loFragment;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setPrimaryItem(final ViewGroup poContainer, final int piPosition, final Object poObject)
        {
            // ViewPager calls this repeatedly with the current page, so the identity check limits
            // reloadActions to real changes: swiping from page 0 to page 1 triggers one reload,
            // and a rebuild after notifyDataSetChanged triggers one even at the same position,
            // because new fragment instances are created.
            super.setPrimaryItem(poContainer, piPosition, poObject);
            
            if (coActiveFragment != poObject)
            {
                // Stored before reloadActions runs, because reloadActions reads this field through
                // getActiveFragment.
                coActiveFragment = (Fragment)poObject;
                reloadActions();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemPosition(final Object poObject)
        {
            // POSITION_NONE makes notifyDataSetChanged discard every existing page and rebuild it
            // from the current records, which onRecordLoaded depends on.
            return POSITION_NONE;
        }
        
        /**
         * Retrieve the currently active fragment.
         * 
         * @param poContainer
         *            The containing View in which the fragment's view will be.
         * @param piPosition
         *            The position to be instantiated.
         * @return Returns the currently active fragment.
         */
        public Fragment getActiveFragment(final ViewPager poContainer, final int piPosition)
        {
            // Returns the fragment stored by the last setPrimaryItem change, or null before the
            // first one.
            return coActiveFragment;
        }
    }
}
