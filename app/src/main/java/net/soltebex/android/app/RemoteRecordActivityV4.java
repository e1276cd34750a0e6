/*
 * Shows one remote record inside a page layout picked by id, using the support fragment manager
 * and the app's own ActionBar. onCreate takes the record identifier and layout id from the launch
 * extras or the saved state, sets the title and subtitle, then asks the registry's page layout to
 * fill the view. Sensor listeners share one lazily created FilteredSensorsManager that follows the
 * activity lifecycle. Activity results are routed to listeners by request code, and a result that
 * arrives before its listener is held and replayed from onRecordLoaded. Back presses go first to
 * the fragment in the list container, or else the record container.
 */
package net.soltebex.android.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import net.soltebex.android.R;
import net.soltebex.android.dao.ApplicationStateDao;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.IPageLayout;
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
 * Action Bar layout could be customized using actionbar_title and actionbar_subtitle static string resources <br>
 */
public class RemoteRecordActivityV4 extends ActionBarSupportActivity implements IRemoteRecordActivity, ISensorsAwareActivity, IExternalResultAwareActivity, IRemoteRecordListener {
    /**
     * Identifier
     */
    private IIdentifier coIdentifier;

    /**
     * Sensor manager
     */
    private FilteredSensorsManager coSensorsManager;

    /**
     * Activity result listeners by request code
     */
    private SparseArray<IOnActivityResultListener> coActivityResultListeners;
    /**
     * Saved pending activity result data
     */
    private PendingActivityResult coPendingActivityResult;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle poSavedInstanceState) {
        super.onCreate(poSavedInstanceState);
        // A fresh launch reads the launch extras; a recreated activity reads the keys that
        // onSaveInstanceState wrote.
        if (poSavedInstanceState == null) {
            Bundle loExtras = getIntent().getExtras();
            coIdentifier = (IIdentifier) loExtras.getParcelable("net.soltebex.android:extra_record_id");
            cSLayoutId = loExtras.getString("net.soltebex.android:extra_layout_id");
            // Only a launch from a notification carries this key; that notification is dismissed
            // and its stored count for the same id is reset.
            if (loExtras.containsKey("net.soltebex.android:extra_source_notification_id")) {
                int liNotificationId = loExtras.getInt("net.soltebex.android:extra_source_notification_id");
                // Cancel notification
                NotificationManager loNotificationManager = (NotificationManager) DiaappApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                loNotificationManager.cancel(liNotificationId);

                // Clear details
                ApplicationStateDao loNotificationsDAO = ApplicationStateDao.getInstance();
                loNotificationsDAO.clearNotificationsCount(liNotificationId);
            }
        } else {
            coIdentifier = poSavedInstanceState.getParcelable("net.soltebex.android:extra_record_id");
            cSLayoutId = poSavedInstanceState.getString("net.soltebex.android:extra_layout_id");
        }

        // Each missing value shows a fatal dialog and returns early, so neither the action bar nor
        // the layout is set up.
        if (coIdentifier == null) {
            Log.e("DiaAppLib", "Missing record identifier");
            DialogFragmentFactory.getInstance().showFatalErrorDialog(this, R.string.error_title_generic, R.string.error_internal);
            return;
        }
        if (cSLayoutId == null) {
            Log.e("DiaAppLib", "Missing layout");
            DialogFragmentFactory.getInstance().showFatalErrorDialog(this, R.string.error_title_generic, R.string.error_internal);
            return;
        }

        // Setup the actionbar
        ActionBar loActionBar = getSupportActionBar();
        if (loActionBar != null) {
            // An empty resource leaves the existing title; the subtitle follows the same rule.
            CharSequence lSText = getText(R.string.actionbar_title);
            if (lSText != null && lSText.length() > 0) {
                loActionBar.setTitle(lSText);
            }

            lSText = getText(R.string.actionbar_subtitle);
            if (lSText != null && lSText.length() > 0) {
                loActionBar.setSubTitle(lSText);
            }
        }

        // Ask the registry to disperse the fragments into layout containers
        IPageLayout loLayout = DiaappApplication.getRegistry().getPageLayout(cSLayoutId);
        // An id the registry doesn't know is fatal here, while refreshView only logs it.
        if (loLayout == null) {
            Log.e("DiaAppLib", "Unsupported layout §", cSLayoutId);
            DialogFragmentFactory.getInstance().showFatalErrorDialog(this, R.string.error_title_generic, R.string.error_internal);
            return;
        }
        loLayout.setActivityView(this);
    }

    @Override
    public IIdentifier getRecordIdentifier() {
        return coIdentifier;
    }

    public String getLayoutId() {
        return cSLayoutId;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu poMenu) {
        return DiaappApplication.getMenuManager().onCreateOptionsMenu(this, poMenu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem poItem) {
        return DiaappApplication.getMenuManager().onOptionsItemSelected(this, poItem);
    }


    @Override
    protected void onSaveInstanceState(Bundle poOutState) {
        super.onSaveInstanceState(poOutState);
        // Only the identifier and layout id are written, under the keys onCreate reads back.
        poOutState.putString("net.soltebex.android:extra_layout_id", cSLayoutId);
        poOutState.putParcelable("net.soltebex.android:extra_record_id", coIdentifier);
    }

    @Override
    public ISensorTracker registerListener(IFilteredSensorListener poListener) {
        // The manager is created on the first registration, so the lifecycle forwarders do nothing
        // until then.
        if (coSensorsManager == null) {
            coSensorsManager = new FilteredSensorsManager();
        }
        return coSensorsManager.registerListener(poListener);
    }

    @Override
    public void unregisterListener(IFilteredSensorListener poListener) {
        // Unregistering before any registration is a no-op.
        if (coSensorsManager != null) {
            coSensorsManager.unregisterListener(poListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and destroy are forwarded so the shared manager follows the activity
        // lifecycle.
        if (coSensorsManager != null) {
            coSensorsManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (coSensorsManager != null) {
            coSensorsManager.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coSensorsManager != null) {
            coSensorsManager.onDestroy();
        }
    }

    @Override
    public void registerListener(final int piRequestCode, final IOnActivityResultListener poListener) {
        // The map is created on first use; registering a request code again replaces its earlier
        // listener.
        if (coActivityResultListeners == null) {
            coActivityResultListeners = new SparseArray<IOnActivityResultListener>();
        }
        coActivityResultListeners.put(piRequestCode, poListener);
    }

    @Override
    protected void onActivityResult(int piRequestCode, int piResultCode, Intent poData) {
        // With no listener for the code, the result is kept as the single pending result; a later
        // unmatched result overwrites an earlier one.
        if (coActivityResultListeners == null) {
            coPendingActivityResult = new PendingActivityResult(piRequestCode, piResultCode, poData);
            return;
        }

        final IOnActivityResultListener loListener = coActivityResultListeners.get(piRequestCode);
        if (loListener == null) {
            coPendingActivityResult = new PendingActivityResult(piRequestCode, piResultCode, poData);
            return;
        }

        loListener.onResultCode(piRequestCode, piResultCode, poData);
    }

    @Override
    public void onRecordLoaded(RemoteRecord poRecord) {
        // Replays the pending result once the record has loaded and its listener exists; if the
        // listener is still missing, the result stays pending.
        if (coPendingActivityResult == null || coActivityResultListeners == null) {
            return;
        }

        final IOnActivityResultListener loListener = coActivityResultListeners.get(coPendingActivityResult.getRequestCode());
        if (loListener == null) {
            return;
        }
        loListener.onResultCode(coPendingActivityResult.getRequestCode(), coPendingActivityResult.getResultCode(), coPendingActivityResult.getIntent());
        // Clearing after delivery makes sure a later load doesn't deliver the same result twice.
        coPendingActivityResult = null;
    }

    /**
     * Changes and reuse need no action; only loading triggers the pending-result replay.
     */
    @Override
    public void onRecordChanged(RemoteRecord poRecord) {
    }

    @Override
    public void onRecordReused(RemoteRecord poRecord) {
    }

    @Override
    public boolean onRecordFailed(int piReasonResourceId) {
        return false;
    }

    @Override
    public boolean onNeedAuth(int piReasonResourceId) {
        return false;
    }

    @Override
    public void onBackPressed() {
        FragmentManager loManager = getSupportFragmentManager();

        // The list container is checked first, and the record container only when the list
        // container is empty.
        android.support.v4.app.Fragment loActiveFragment = loManager.findFragmentById(R.id.container_fragment_list);
        if (loActiveFragment == null) {
            loActiveFragment = loManager.findFragmentById(R.id.container_fragment_record);
        }

        // Default back handling runs when there is no fragment, when it isn't an
        // IRemoteRecordFragmentV4, or when its onBackPressed returns false.
        if (loActiveFragment == null || !(loActiveFragment instanceof IRemoteRecordFragmentV4) || !((IRemoteRecordFragmentV4) loActiveFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void refreshView() {
        // Ask the registry to disperse the fragments into layout containers
        IPageLayout loLayout = DiaappApplication.getRegistry().getPageLayout(cSLayoutId);
        // Looks the layout up again by the current id and asks it to refresh its fragments; an
        // unknown id is only logged.
        if (loLayout == null) {
            Log.e("DiaAppLib", "Unsupported layout §", cSLayoutId);
        } else {
            loLayout.refreshFragments(this);
        }
    }
}
