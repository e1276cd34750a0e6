package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FatalMessageDialogFragmentV11 extends MessageDialogFragmentV11 {
	/**
	 * Read from the "fatal_on_cancel_only" argument, defaulting to false. When true, only a cancel
	 * (back press or outside touch) ends the activity. The neutral button just closes the dialog.
	 */
	private boolean cbFatalOnCancelOnly;
	private boolean cbFatalPending;
	private boolean cbStopped;

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		cbFatalOnCancelOnly = getArguments().getBoolean("fatal_on_cancel_only",
													    false /*default*/);
		
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
    public void onStart() {
        super.onStart();

        cbStopped = false;
    }

	@Override
    public void onStop() {
        super.onStop();

        // While set, any dismissal leaves the activity running; it is cleared again in onStart.
        cbStopped = true;
    }
    @Override
    public void onCancel(DialogInterface poDialog) {
    	super.onCancel(poDialog);
    	
    	// The platform delivers onCancel before onDismiss, so the pending flag is already set when
    	// onDismiss checks it.
    	cbFatalPending = true;
    }
    
	@Override
	protected void onNeutral() {
		super.onNeutral();

		cbFatalPending = !cbFatalOnCancelOnly;
	}
    
    /** When a fatal dismissal is pending and the fragment hasn't been stopped,
     * finishes the activity, or pops the back stack when shown over a fragment
     * with back stack entries.
     */
    @Override
    public void onDismiss(DialogInterface poDialog) {
        super.onDismiss(poDialog);

        if (!cbStopped && cbFatalPending) {
    		Activity loActivity = getActivity();
    		Fragment loFragment = getTargetFragment();
    		
    		if (loFragment != null) {
        		FragmentManager loManager = loActivity.getFragmentManager();
        		if (loManager.getBackStackEntryCount() == 0 /*lastFragment*/)
        			loActivity.finish();
        		else {
        			/* Return to the previous back stack entry. */
        			loManager.popBackStack();
        		}
    		}
    		else
    			loActivity.finish();
        }
    }
}
