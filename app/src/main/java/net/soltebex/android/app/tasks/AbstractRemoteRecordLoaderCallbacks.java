/*
 * Loads one remote record through a platform Loader and sends each result to overridable hooks.
 * onCreateLoader reads the identifier from the loader arguments. onLoadFinished sorts the outcome
 * into four cases: a forbidden failure goes to onNeedAuth, any other failure goes to onLoadError,
 * a record with the same version stamp as the held one goes to onRecordReused, and anything else
 * goes to onRecordChanged. The last good record is kept in coRecord, which survives recreation
 * through onSaveInstanceState and onRestoreInstanceState, so a reload after rotation can count as
 * reused. attachFragment or attachActivity must run before the loader is created, because every
 * hook uses coActivity.
 */
package net.soltebex.android.app.tasks;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.IRemoteRecordListener;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.dialog.DialogFragmentFactory;
import net.soltebex.android.util.dialog.IDialogFragmentFactory;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class AbstractRemoteRecordLoaderCallbacks implements LoaderManager.LoaderCallbacks<RemoteRecordStatus> {
    
    /**
     * Bundle key for the held record. Restoring removes it after reading, so a second restore from
     * the same bundle finds nothing and sets coRecord to null.
     */
    private static final String     STATE_PREVIOUS_RECORD   = "net.soltebex.android:state_previous_record";
    /**
     * Null when attached through attachActivity. When set, it must implement
     * IRemoteRecordListener, because onLoadError casts it without checking.
     */
    protected Fragment              coFragment;
    protected Activity              coActivity;
    /**
     * The last record delivered by a successful load. It is null before the first success, after
     * any onLoadError, and after a loader reset.
     */
    private RemoteRecord            coRecord;
    /**
     * Identifier taken from the arguments of the latest onCreateLoader call. It is only reported
     * while no record is held.
     */
    private IIdentifier             coIdentifier;
    
    
    /**
     * coActivity is read from getActivity() once, here, and never refreshed. Call this only after
     * the fragment is attached, or coActivity stays null.
     */
    public void attachFragment(Fragment poFragment) {
        coFragment = poFragment;
        coActivity = poFragment.getActivity();
    }
    
    public void attachActivity(Activity poActivity) {
        coFragment = null;
        coActivity = poActivity;
    }
    
    /**
     * Call this before the loader delivers, so the restored record is there for the version-stamp
     * comparison in onLoadFinished.
     */
    public void onRestoreInstanceState(Bundle poSavedInstanceState) {
        if (poSavedInstanceState != null) {
            coRecord = poSavedInstanceState.getParcelable(STATE_PREVIOUS_RECORD);
            poSavedInstanceState.remove(STATE_PREVIOUS_RECORD);
        }
    }
    
    public void onSaveInstanceState(Bundle poSavedInstanceState) {
        if (coRecord != null) {
            poSavedInstanceState.putParcelable(STATE_PREVIOUS_RECORD, coRecord);
        }
    }
    
    /**
     * Before any record arrives, this returns the identifier from the loader arguments. After that
     * it returns the record's own id.
     */
    public IIdentifier getRecordIdentifier() {
        return coRecord == null ? coIdentifier : coRecord.getId();
    }
    
    public RemoteRecord getRecord() {
        return coRecord;
    }
    
    @Override
    public Loader<RemoteRecordStatus> onCreateLoader(int piId, Bundle poArgs) {
        // poArgs must be non-null and carry the identifier under this key. A bundle without it
        // fails fast instead of producing a loader with no target.
        coIdentifier = poArgs.getParcelable("net.soltebex.android:extra_record_id");
        if (coIdentifier == null) {
            throw new IllegalArgumentException("Missing EXTRA_REMOTE_RECORD_ID parameter in bundle");
        }
        coIdentifier.resetCache();
        // The loader is built with the activity as its context, so coActivity must already be set.
        return new RemoteRecordLoader(coActivity, coIdentifier);
    }
    
    @Override
    public void onLoaderReset(Loader<RemoteRecordStatus> poLoader) {
        // Dropping the record means the next delivery never matches a version stamp and is handled
        // as a change.
        coRecord = null;
    }
    
    @Override
    public void onLoadFinished(Loader<RemoteRecordStatus> poLoader, RemoteRecordStatus poRecord) {
        // Error type 1 goes to onNeedAuth; any other failure goes to onLoadError with the status
        // message.
        // No status at all (no DAO for the identifier) is an internal error.
        if (poRecord == null) {
            onLoadError(R.string.error_internal);
        } else if (poRecord.isFailed()) {
            if (poRecord.getErrorType() == RemoteRecordStatus.ERROR_FORBIDDEN) {
                onNeedAuth(poRecord.getStatusMessageResource());
            } else {
                onLoadError(poRecord.getStatusMessageResource());
            }
        } else if (coRecord != null && coRecord.getVersionStamp() == poRecord.getRecord().getVersionStamp()) {
            // A throw from a subclass hook is logged and shown as an internal error. onLoadError
            // also clears coRecord, so the next load counts as a change.
            try {
                onRecordReused(poRecord.getRecord());
            } catch (Throwable leProblem) {
                Log.e("DiaAppLib", "Error after reusing record", leProblem);
                onLoadError(R.string.error_internal);
            }
        } else {
            try {
                onRecordChanged(poRecord.getRecord());
            } catch (Throwable leProblem) {
                Log.e("DiaAppLib", "Error after loading record", leProblem);
                onLoadError(R.string.error_internal);
            }
        }
    }
    
    /**
     * A connection error shows a cancelable dialog whose neutral button refreshes the view. Any
     * other message is shown as a toast, and then the login activity is launched in a cleared task
     * and this activity is closed.
     */
    protected void onNeedAuth(int piMessageResId) {
        if (piMessageResId == R.string.error_connect) {
            // Posting to the main looper moves the dialog to a later pass of the UI thread's
            // message queue.
            Handler loHandler = new Handler(Looper.getMainLooper());
            loHandler.post(new Runnable() {
                // Dialog d'erreur de connexion
                @Override
                public void run() {
                    IDialogFragmentFactory.OnDialogEventListener loOnClose = createRefreshListener();
                    Bundle loArgs = new Bundle();
                    loArgs.putInt("message_res_id", R.string.error_connect);
                    // The listener travels inside the Bundle as a Serializable. That is why it
                    // comes from a static factory and does not capture this callbacks object.
                    loArgs.putSerializable("onNeutral", loOnClose);

                    loArgs.putBoolean("fatal_on_cancel_only", true);
                    loArgs.putBoolean("cancelable", true);
                    
                    DialogFragmentFactory.getInstance().showFatalErrorDialog(
                        coActivity,
                        loArgs);
                }
            });
        } else {
            // Only positive resource ids are shown, so 0 skips the toast but still redirects to
            // login.
            if (piMessageResId > 0) {
                Toast.makeText(coActivity, coActivity.getString(piMessageResId), Toast.LENGTH_LONG).show();
            }
            // Ramener vers la page de connexion
            coActivity.startActivity(new Intent(coActivity, DiaappApplication.getInstance().getLoginActivityClass()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
            | Intent.FLAG_ACTIVITY_NEW_TASK));
            coActivity.finish();
        }
    }
    
    /**
     * Because it is created in a static method, the anonymous listener holds no reference to an
     * enclosing instance. The activity passed to onEvent must implement IRemoteRecordActivity, or
     * the cast fails.
     */
    private static IDialogFragmentFactory.OnDialogEventListener createRefreshListener() {
        return new IDialogFragmentFactory.OnDialogEventListener() {
            private static final long serialVersionUID = 0L;
            @Override
            public void onEvent(Activity poActivity, Dialog poDialog) {
                ((IRemoteRecordActivity) poActivity).refreshView();
            }
        };
    }
    
    /**
     * Clears the record and rebuilds the options menu. It then offers the error to the fragment
     * and, if that declines, to the activity. The fatal dialog, hosted by the fragment when there
     * is one, is posted only when neither returns true.
     */
    protected void onLoadError(int piMessageResourceId) {
        coRecord = null;
        coActivity.invalidateOptionsMenu();
        // Short-circuiting means a fragment that returns true keeps the activity from ever being
        // asked.
        if ((coFragment == null || !((IRemoteRecordListener) coFragment).onRecordFailed(piMessageResourceId))
        && (!(coActivity instanceof IRemoteRecordListener) || !((IRemoteRecordListener) coActivity).onRecordFailed(piMessageResourceId))) {
            Handler loHandler = new Handler(Looper.getMainLooper());
            loHandler.post(new Runnable() {
                @Override
                public void run() {
                    DialogFragmentFactory.getInstance().showFatalErrorDialog(
                    coFragment == null ? (Object) coActivity : (Object) coFragment,
                    R.string.error_title_generic,
                    piMessageResourceId);
                }
            });
        }
    }
    
    /**
     * Subclasses must call through so that coRecord is replaced and the menu is rebuilt for the
     * new record.
     */
    protected void onRecordChanged(RemoteRecord poRecord) {
        coRecord = poRecord;
        coActivity.invalidateOptionsMenu();
    }
    
    /**
     * Empty by default, and coRecord is deliberately not replaced on reuse.
     */
    protected void onRecordReused(RemoteRecord poRecord) {
    }
    
}
