/*
 * Builds a non-cancelable two-button confirmation AlertDialog for the framework DialogFragment,
 * configured entirely from the fragment's argument Bundle. onCreateDialog reads the icon, title,
 * message and button labels, then wires the positive button to onNeutral and the negative button
 * to onCancel. Each handler takes a Serializable listener from the same arguments under its own
 * key, runs it with the activity and dialog, and then dismisses the fragment.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import net.soltebex.android.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ConfirmDialogFragmentV11 extends DialogFragment {

    /*
     * (non-Javadoc)
     *
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be set before the dialog is created, since every lookup below reads from
        // this Bundle.
        final Bundle loArgs = getArguments();

        // Without cancelable, back presses do not close the dialog, so only the two buttons end
        // it; with no "icon" key the platform alert icon is used.
        final AlertDialog.Builder loBuilder = new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setIcon(loArgs.getInt("icon", android.R.drawable.ic_dialog_alert));
        
        // Literal text under "title" wins over "title_res_id"; with neither key set, the id falls
        // back to -1 and no title is shown.
        final CharSequence lSTitle = loArgs.getCharSequence("title");
        if (lSTitle == null) {
            final int liResId = loArgs.getInt("title_res_id", -1);
            if (liResId != -1) {
                loBuilder.setTitle(liResId);
            }
        }
        else {
            loBuilder.setTitle(lSTitle);
        }
        
        // Same precedence as the title: "message" text first, then "message_res_id", otherwise no
        // message.
        final CharSequence lSMessage = loArgs.getCharSequence("message");
        if (lSMessage == null) {
            final int liResId = loArgs.getInt("message_res_id", -1);
            if (liResId != -1) {
                loBuilder.setMessage(liResId);
            }
        }
        else {
            loBuilder.setMessage(lSMessage);
        }

        // Both labels are string resource ids: the positive button reads key "neutral" (default
        // R.string.ok) and the negative button reads "cancel" (default R.string.cancel).
        return loBuilder
                .setPositiveButton(loArgs.getInt("neutral", R.string.ok), new DialogInterface.OnClickListener() {

                    /*
                     * (non-Javadoc)
                     *
                     * @see
                     * android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
                     */
                    @Override
                    public void onClick(final DialogInterface poDialog, final int piId) {

                        onNeutral();
                    }
                })
                .setNegativeButton(loArgs.getInt("cancel", R.string.cancel), new DialogInterface.OnClickListener() {

                    /*
                     * (non-Javadoc)
                     *
                     * @see
                     * android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
                     */
                    @Override
                    public void onClick(final DialogInterface poDialog, final int piId) {

                        onCancel();
                    }
                })
                .create();

    }

    protected void onCancel() {

        // The listener is stored in the arguments as a Serializable; a missing key skips the
        // callback, but the dialog is still dismissed.
        final IDialogFragmentFactory.OnDialogEventListener loRunnable = (IDialogFragmentFactory.OnDialogEventListener) getArguments().getSerializable("onCancel");
        if (loRunnable != null) {
            loRunnable.onEvent(getActivity(), getDialog());
        }
        dismiss();
    }

    protected void onNeutral() {

        // Mirrors onCancel, reading the "onNeutral" key for the positive button.
        final IDialogFragmentFactory.OnDialogEventListener loRunnable = (IDialogFragmentFactory.OnDialogEventListener) getArguments().getSerializable("onNeutral");
        if (loRunnable != null) {
            loRunnable.onEvent(getActivity(), getDialog());
        }
        dismiss();
    }
}
