/*
 * Supplies, for the platform DialogFragment, a progress dialog with the saving title, message and
 * info icon, shown while a save is under way.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;

import net.soltebex.android.R;

/**
 * Return the dialog used during a saving process.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SavingDialogFragmentV11 extends DialogFragment {

    /* (non-Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog loDialog = new ProgressDialog(getActivity());
        loDialog.setTitle(R.string.saving_title);
        loDialog.setMessage(getText(R.string.saving_message));
        // Indeterminate because no progress amount is reported; the indicator keeps spinning until
        // whoever showed the fragment dismisses it.
        loDialog.setIndeterminate(true);
        loDialog.setIcon(android.R.drawable.ic_dialog_info);
        return loDialog;
    }

}
