/*
 * Builds the same saving progress dialog as the platform variant, but on the support-library
 * DialogFragment, so support-library activities can host it.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.soltebex.android.R;

/**
 * Return the dialog used during a saving process.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SavingDialogFragmentV4 extends DialogFragment {

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog loDialog = new ProgressDialog(getActivity());
        loDialog.setTitle(R.string.saving_title);
        loDialog.setMessage(getText(R.string.saving_message));
        // No percentage is tracked, so the dialog only signals that work is in progress until the
        // fragment is dismissed.
        loDialog.setIndeterminate(true);
        loDialog.setIcon(android.R.drawable.ic_dialog_info);
        return loDialog;
    }

}
