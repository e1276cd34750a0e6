/*
 * Builds the same non-cancelable confirmation AlertDialog as the framework version, but on the
 * support-library DialogFragment. onCreateDialog takes the icon, title, message and button labels
 * from the argument Bundle. The positive button calls onNeutral and the negative button calls
 * onCancel. Each handler looks up a Serializable listener in the arguments, calls it with the
 * activity and dialog, and then dismisses.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.soltebex.android.R;

@TargetApi(Build.VERSION_CODES.DONUT)
public class ConfirmDialogFragmentV4 extends DialogFragment {

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Arguments must be attached before this runs, because every setting comes from this
        // Bundle.
        final Bundle loArgs = getArguments();

        // Non-cancelable, so the buttons are the only way out; the icon falls back to the platform
        // alert drawable.
        final AlertDialog.Builder loBuilder = new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setIcon(loArgs.getInt("icon", android.R.drawable.ic_dialog_alert));
        
        // The "title" CharSequence takes priority; otherwise "title_res_id" is used unless it is
        // absent and defaults to -1.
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
        
        // The message uses the same rule: direct text, then the resource id, then nothing.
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

        // The positive label comes from key "neutral" and the negative from "cancel"; both hold
        // string resource ids with ok/cancel defaults.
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

        // A null listener only skips the callback; dismiss still runs afterwards.
        final IDialogFragmentFactory.OnDialogEventListener loRunnable = (IDialogFragmentFactory.OnDialogEventListener) getArguments().getSerializable("onCancel");
        if (loRunnable != null) {
            loRunnable.onEvent(getActivity(), getDialog());
        }
        dismiss();
    }

    protected void onNeutral() {

        // Same flow as onCancel, using the listener stored under "onNeutral".
        final IDialogFragmentFactory.OnDialogEventListener loRunnable = (IDialogFragmentFactory.OnDialogEventListener) getArguments().getSerializable("onNeutral");
        if (loRunnable != null) {
            loRunnable.onEvent(getActivity(), getDialog());
        }
        dismiss();
    }
}
