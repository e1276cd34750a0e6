package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import net.soltebex.android.action.IViewGroupAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.IActionBarSupportActivity;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.IPageLayoutV4;
import net.soltebex.android.view.ActionBar;

/**
 * This abstract class is responsible to embed an existing activity to correctly display a page resource inside a
 * fragment, via the concept of {@link LocalActivityManager}.
 * <p>
 * In order to embed your existing Activity, you'll have to override the method {@link #getEmbeddedActivityClass()}.
 * <p>
 * The embedded activity must implement the listener {@link IRemoteRecordListener} which will be notified of any event.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public abstract class EmbeddedActivityRemoteRecordFragmentV4 extends RemoteRecordFragmentV4 {
    /**
     * Owned by this fragment; every lifecycle callback below forwards to it so the embedded
     * activity follows the fragment's lifecycle.
     */
    private LocalActivityManager    coLocalActivityManager;
    /**
     * The manager's state is nested under this key in the fragment's saved bundle and read back in
     * onCreate.
     */
    private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

    protected LocalActivityManager getLocalActivityManager() {
        return (coLocalActivityManager);
    }

    @Override
    public void onCreate(Bundle poSavedInstanceState) {
        super.onCreate(poSavedInstanceState);
        Bundle loState = (poSavedInstanceState == null) ? null : poSavedInstanceState.getBundle(KEY_STATE_BUNDLE);
        // Single mode keeps only one embedded activity resumed at a time.
        coLocalActivityManager = new LocalActivityManager(getActivity(), true);
        // The state is null on first creation. This must run before onCreateView starts the
        // embedded activity so a previous state can be restored.
        coLocalActivityManager.dispatchCreate(loState);
    }

    @Override
    public final View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle poSavedInstanceState) {
        Class<? extends Activity> loClass = getEmbeddedActivityClass();
        // This id must match the one built in getEmbeddedActivity, e.g. a.b.MyActivity gives
        // "a.b.MyActivity-embedded".
        String lSID = new StringBuilder(loClass.getName())
                .append("-embedded")
                .toString();
        Window    loWindow = coLocalActivityManager.startActivity(lSID,
                new Intent(getActivity(), loClass));
        View    loView = (loWindow == null) ? null : loWindow.getDecorView();
        if (loView != null) {
            // When the view is re-created, the decor view can still be attached to the previous
            // container. A view can have only one parent, so it is detached before being returned.
            ViewParent loParent = loView.getParent();
            if (loParent != null) {
                ((ViewGroup)loParent).removeView(loView);
            }
            loView.setVisibility(View.VISIBLE);
            loView.setFocusableInTouchMode(true);
            // Lets the embedded activity's children take focus before the decor view itself.
            if (loView instanceof ViewGroup) {
                ((ViewGroup)loView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
        // This is null when no window was obtained, and the fragment then has no view.
        return (loView);
    }

    /**
     * @return The activity embedded in this fragment (or null if not yet available).
     */
    public Activity getEmbeddedActivity() {
        String  lSID = new StringBuilder(getEmbeddedActivityClass().getName())
                .append("-embedded")
                .toString();
        // Null until onCreateView has started the embedded activity under this id.
        return (coLocalActivityManager.getActivity(lSID));
    }

    @Override
    public void onSaveInstanceState(Bundle poOutState) {
        super.onSaveInstanceState(poOutState);
        poOutState.putBundle(KEY_STATE_BUNDLE, coLocalActivityManager.saveInstanceState());
    }

    @Override
    public void onResume() {
        super.onResume();
        coLocalActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The finishing flag is passed on so the embedded activity pauses the same way as its
        // host.
        coLocalActivityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        coLocalActivityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        coLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
    }

    /**
     * Called once the requested {@link RemoteRecord} is retrieved from the data provider. Notify the embedded
     * activity that the remote record is loaded into this fragment.
     *
     * @param poRecord The freshly loaded record.
     */
    @Override
    public void onRecordLoaded(RemoteRecord poRecord) {
        // This requires the embedded activity to be started and to implement
        // IRemoteRecordListener; the same holds for the other record callbacks.
        IRemoteRecordListener    loListener = (IRemoteRecordListener)getEmbeddedActivity();
        loListener.onRecordLoaded(poRecord);
    }

    @Override
    public void onRecordChanged(RemoteRecord poRecord) {
        IRemoteRecordListener    loListener = (IRemoteRecordListener)getEmbeddedActivity();
        loListener.onRecordChanged(poRecord);
    }

    @Override
    public void onRecordReused(RemoteRecord poRemoteRecord) {
        IRemoteRecordListener    loListener = (IRemoteRecordListener)getEmbeddedActivity();
        loListener.onRecordReused(poRemoteRecord);
    }

    @Override
    public boolean onRecordFailed(int piReasonResourceId) {
        IRemoteRecordListener    loListener = (IRemoteRecordListener)getEmbeddedActivity();
        boolean lbNotified = loListener.onRecordFailed(piReasonResourceId);
        // Fall back on the default handling when the embedded activity did not handle the failure
        return ((lbNotified) ? true : super.onRecordFailed(piReasonResourceId));
    }

    @Override
    public void onPrepareOptionsMenu(Menu poMenu) {
        super.onPrepareOptionsMenu(poMenu);
        // No actions are set up until a record has been loaded.
        RemoteRecord    loRecord = coLoaderCallbacks.getRecord();
        if (loRecord != null) {
            int liActionsCount = loRecord.getActionsCount();
            // Show linked actions
            ActionBar   loActionBar = ((IActionBarSupportActivity)getActivity()).getSupportActionBar();
            if (loActionBar != null) {
                if (liActionsCount > 0) {
                    for (int i = 0; i < liActionsCount; i++) {
                        // Every action of the record is cast to IViewGroupAction.
                        IViewGroupAction    loAction = (IViewGroupAction)loRecord.getAction(i);
                        loAction.setupActionView(loActionBar, getActivity(), loRecord);
                    }
                }
                // If this layout provides its own actions, let's set them up
                IPageLayoutV4    loLayout = (IPageLayoutV4) DiaappApplication.getRegistry().getPageLayout(loRecord.getLayoutId());
                if (loLayout != null) {
                    loLayout.setupLayoutActions(loActionBar, getActivity(), loRecord);
                }
            }
        }
    }

    /**
     * @return The {@link Class} of the activity you want to embed.
     */
    protected abstract Class<? extends Activity> getEmbeddedActivityClass();

}
