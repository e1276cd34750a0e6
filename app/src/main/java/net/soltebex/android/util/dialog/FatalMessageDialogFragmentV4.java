package net.soltebex.android.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class FatalMessageDialogFragmentV4 extends MessageDialogFragmentV4 {

	/**
	 * When true, only a cancel closes the screen on dismiss; the neutral button just closes the
	 * dialog.
	 */
	private boolean cbFatalOnCancelOnly;
	private boolean cbStopped;
	private boolean cbFatalPending;


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		cbFatalOnCancelOnly = getArguments().getBoolean(IDialogFragmentFactory.DIALOG_FATAL_ON_CANCEL_ONLY, false);
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared again in onStart, so no dismissal finishes or pops anything while the fragment
		// is stopped.
		cbStopped = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		cbStopped = false;
	}

	@Override
	public void onCancel(DialogInterface poDialog) {
		super.onCancel(poDialog);
		cbFatalPending = true;
	}


	@Override
	protected void onNeutral() {
		super.onNeutral();
		// A cancel always arms the fatal close. The neutral button arms it only when the dialog is
		// not fatal on cancel only.
		cbFatalPending = ! cbFatalOnCancelOnly;
	}

	@Override
	public void onDismiss(DialogInterface poDialog) {
		// Don't kill the application if the dialog is no longer visible because user switched to another application, for exemple
		if (! cbStopped && cbFatalPending) {
			Activity loActivity = getActivity();
				Fragment loFragment = getTargetFragment();
				// If there is not any parent, then we are in the main fragment of the activity => finish the activity
				if (loFragment != null) {
					FragmentManager loManager = ((FragmentActivity) loActivity).getSupportFragmentManager();
					// An empty back stack leaves nothing to pop, so the activity is finished
					// instead.
					if (loManager.getBackStackEntryCount() == 0) {
						loActivity.finish();
					} else {
						loManager.popBackStack();
					}
				} else {
					loActivity.finish();
				}
		}
		super.onDismiss(poDialog);
	}
}
