/*
 * Builds an indeterminate progress dialog with an empty title and the loading message, for the
 * framework fragment API. It reads no arguments.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;

import net.soltebex.android.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoadingDialogFragmentV11 extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    ProgressDialog loDialog = new ProgressDialog(getActivity());
	    loDialog.setTitle("");
	    loDialog.setMessage(getText(R.string.loading_message));
	    loDialog.setIndeterminate(true);
	    return loDialog;
	}

}
