/*
 * Hosts a whole Activity inside a fragment: a LocalActivityManager created in onCreate starts the
 * subclass's activity class, and the activity's decor view becomes the fragment's view. The
 * fragment's lifecycle calls (resume, pause, stop, destroy, state saving) are forwarded to the
 * manager, and record callbacks are passed to the embedded activity, which must implement
 * IRemoteRecordListener. onPrepareOptionsMenu adds the loaded record's actions and its page
 * layout's actions to the menu.
 */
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

import net.soltebex.android.action.IActionBarAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.IPageLayoutV11;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
public abstract class EmbeddedActivityRemoteRecordFragment extends RemoteRecordFragment {
    /**
     * Bundle key under which the manager's saved state is stored and restored across recreation.
     */
    private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

    private LocalActivityManager coLocalActivityManager;
    
	protected LocalActivityManager getLocalActivityManager() {
		return coLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle poSavedInstanceState) {
		super.onCreate(poSavedInstanceState);
        Bundle loState = (poSavedInstanceState == null) ? null
                : poSavedInstanceState.getBundle(KEY_STATE_BUNDLE);
        // The manager must exist before onCreateView and every lifecycle forwarder, since none of
        // them check for null.
        coLocalActivityManager = new LocalActivityManager(getActivity(), true);
        coLocalActivityManager.dispatchCreate(loState);
	}

	@Override
	public final View onCreateView(LayoutInflater poInflater, ViewGroup poContainer,
			Bundle poSavedInstanceState) {
		Class<? extends Activity> loClass = getEmbeddedActivityClass();
        // The id is the class name plus "-embedded"; getEmbeddedActivity must build the same id to
        // find this activity again.
        Window loWindow = coLocalActivityManager.startActivity(loClass.getName() + "-embedded",
                new Intent(getActivity(), loClass));
        View decorView = (loWindow != null) ? loWindow.getDecorView() : null;
        if (decorView != null) {
            // Attached to a previous Activity?
            ViewParent loParent = decorView.getParent();
            // A view can only have one parent, so a decor view still attached from an earlier host
            // is detached before it is returned.
            if (loParent != null) {
                ((ViewGroup) loParent).removeView(decorView);
            }
            decorView.setVisibility(View.VISIBLE);
            decorView.setFocusableInTouchMode(true);
            // Let the embedded activity's views take focus
            if (decorView instanceof ViewGroup) {
                ViewGroup.class.cast(decorView)
                    .setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
        // Null when the manager returned no window; otherwise the embedded activity's whole window
        // content.
        return decorView;
	}

	/**
	 * Subclasses name the activity to embed; it is cast to IRemoteRecordListener when records
	 * arrive.
	 */
	protected abstract Class<? extends Activity> getEmbeddedActivityClass();

	public Activity getEmbeddedActivity() {
        return coLocalActivityManager.getActivity(getEmbeddedActivityClass().getName()
                + "-embedded");
	}

    @Override
    public void onSaveInstanceState(Bundle poOutState) {
    	super.onSaveInstanceState(poOutState);
        // Saves the embedded activity's state so that onCreate can restore it from the same key.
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
        // Passing isFinishing lets the embedded activity finish together with the host.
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

	@Override
	public void onRecordLoaded(RemoteRecord poRecord) {
		((IRemoteRecordListener) getEmbeddedActivity()).onRecordLoaded(poRecord);
	}

	@Override
	public void onRecordChanged(RemoteRecord poRecord) {
		((IRemoteRecordListener) getEmbeddedActivity()).onRecordChanged(poRecord);
	}

	@Override
	public void onRecordReused(RemoteRecord poRemoteRecord) {
		((IRemoteRecordListener) getEmbeddedActivity()).onRecordReused(poRemoteRecord);
	}

	@Override
	public boolean onRecordFailed(int piReasonResourceId) {
		// The base handling is used only when the embedded activity returns false.
		return ((IRemoteRecordListener) getEmbeddedActivity()).onRecordFailed(piReasonResourceId)
				? true : super.onRecordFailed(piReasonResourceId);
	}

	@Override
	public void onPrepareOptionsMenu(Menu poMenu) {
		super.onPrepareOptionsMenu(poMenu);
		// Nothing is added to the menu until the loader holds a record.
		RemoteRecord loRecord = coLoaderCallbacks.getRecord();
		if (loRecord != null) {
			// Add actions menu items:
			int liActionsCount = loRecord.getActionsCount();
			if (liActionsCount > 0) {
				// Criar item de menu para ações de registro
				for (int i = 0; i < liActionsCount; i++) {
					IActionBarAction loAction = (IActionBarAction) loRecord.getAction(i);
					// Actions whose id is already in the menu are skipped, so repeated menu
					// preparation does not add duplicates; the ordering value i + 1 follows the
					// action index.
					if (poMenu.findItem(loAction.getId()) == null) {
						loAction.setupActionMenuItem(getActivity(), poMenu, i + 1, loRecord);
					}
				}
			}
			// The registry's layout for this record is cast to IPageLayoutV11, and its own menu
			// actions are added when one is registered.
			IPageLayoutV11 loLayout = (IPageLayoutV11) DiaappApplication.getRegistry().getPageLayout(loRecord.getLayoutId());
			if (loLayout != null) {
				loLayout.setupLayoutActions(poMenu, loRecord);
			}
		}
	}
}
