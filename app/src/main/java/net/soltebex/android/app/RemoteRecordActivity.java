/*
 * Shows one remote record inside a page layout that is picked by a layout id. onCreate takes the
 * record identifier and layout id from the launch extras, or from the saved state on recreation,
 * then sets up the action bar and asks the registry's page layout to fill the view. Sensor
 * listeners share one FilteredSensorsManager, which is created on first use and follows this
 * activity's pause, resume and destroy. Activity results go to listeners registered by request
 * code; a result that arrives before its listener exists is kept, saved across recreation and
 * replayed from onRecordLoaded. Back presses go first to the fragment in the list container, or
 * else the record container.
 */
package net.soltebex.android.app;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import net.soltebex.android.R;
import net.soltebex.android.dao.ApplicationStateDao;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;
import net.soltebex.android.layout.fragment.IRemoteRecordListener;
import net.soltebex.android.sensor.FilteredSensorsManager;
import net.soltebex.android.sensor.IFilteredSensorListener;
import net.soltebex.android.sensor.ISensorTracker;
import net.soltebex.android.sensor.ISensorsAwareActivity;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.PendingActivityResult;
import net.soltebex.android.util.dialog.DialogFragmentFactory;

/**
 * Action Bar layout could be customized using actionbar_title and actionbar_subtitle static string resources <br>
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RemoteRecordActivity extends Activity implements IRemoteRecordActivity, ISensorsAwareActivity, IExternalResultAwareActivity, IRemoteRecordListener {
    /**
     * Identifier
     */
    private IIdentifier coIdentifier;

    /**
     * Layout
     */
    private String cSLayoutId;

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
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(final Bundle poSavedInstanceState) {
        super.onCreate(poSavedInstanceState);
        // The progress window feature is requested before the layout sets any content, because
        // Android rejects window features requested after content is added.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        // A fresh launch reads the launch extras; a recreated activity reads the same keys that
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
            // Restoring the pending result lets a result received just before recreation still be
            // replayed by onRecordLoaded.
            coPendingActivityResult = poSavedInstanceState.getParcelable("net.soltebex.android:extra_pending_activity_result");
        }

        // Each missing value shows a fatal dialog and returns before the action bar and layout
        // setup, so no layout is attached.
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
        ActionBar loBar = getActionBar();
        if (loBar != null) {
            // Any layout other than "root" gets a clickable home icon without the up caret; the
            // home click then reaches onOptionsItemSelected as android.R.id.home.
            if (!"root".equals(cSLayoutId)) {
                // Not a root layout

                loBar.setDisplayShowHomeEnabled(true);
                loBar.setDisplayHomeAsUpEnabled(false);
                // setHomeButtonEnabled exists only from API 14, so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    loBar.setHomeButtonEnabled(true);
                }
            }

            // An empty resource keeps the default title, so setting actionbar_title to "" leaves
            // the activity label in place; the subtitle follows the same rule.
            CharSequence lSText = getText(R.string.actionbar_title);
            if (lSText != null && lSText.length() > 0) {
                loBar.setTitle(lSText);
            }

            lSText = getText(R.string.actionbar_subtitle);
            if (lSText != null && lSText.length() > 0) {
                loBar.setSubtitle(lSText);
            }
        }

        // Ask the registry to disperse the fragments into layout containers
        IPageLayout loLayout = DiaappApplication.getRegistry().getPageLayout(cSLayoutId);
        // An id the registry doesn't know is treated as fatal here, unlike refreshView, which only
        // logs it.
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
        // Writes the keys that onCreate reads back on recreation; the pending result is written
        // only when one is waiting.
        poOutState.putString("net.soltebex.android:extra_layout_id", cSLayoutId);
        poOutState.putParcelable("net.soltebex.android:extra_record_id", coIdentifier);
        if (coPendingActivityResult != null) {
            poOutState.putParcelable("net.soltebex.android:extra_pending_activity_result", coPendingActivityResult);
        }
    }

    @Override
    public ISensorTracker registerListener(IFilteredSensorListener poListener) {
        // The manager is created on the first registration, so the lifecycle forwarders below do
        // nothing until a listener has registered.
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
        // Pause, resume and destroy are forwarded so the shared manager follows this activity's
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
        // Replays the pending result once the record has loaded and the listener for its request
        // code exists; if that listener is still missing, the result stays pending for a later
        // load.
        if (coPendingActivityResult == null || coActivityResultListeners == null) {
            return;
        }

        final IOnActivityResultListener loListener = coActivityResultListeners.get(coPendingActivityResult.getRequestCode());
        if (loListener == null) {
            return;
        }
        loListener.onResultCode(coPendingActivityResult.getRequestCode(), coPendingActivityResult.getResultCode(), coPendingActivityResult.getIntent());
        // Clearing after delivery makes sure a later load doesn't replay the same result.
        coPendingActivityResult = null;
    }

    /**
     * Changes and reuse need no action here; only loading triggers the pending-result replay.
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
        FragmentManager loManager = getFragmentManager();

        // The list container is checked first, and the record container only when the list
        // container is empty.
        Fragment loActiveFragment = loManager.findFragmentById(R.id.container_fragment_list);
        if (loActiveFragment == null) {
            loActiveFragment = loManager.findFragmentById(R.id.container_fragment_record);
        }

        // Default back handling runs when there is no fragment, when the fragment isn't an
        // IRemoteRecordFragment, or when its onBackPressed returns false to say it did not consume
        // the press.
        if (loActiveFragment == null || !(loActiveFragment instanceof IRemoteRecordFragment) || !((IRemoteRecordFragment) loActiveFragment).onBackPressed()) {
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
