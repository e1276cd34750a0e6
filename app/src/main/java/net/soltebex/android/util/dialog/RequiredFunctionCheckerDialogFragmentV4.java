/*
 * Shows an alert dialog, built from the fragment arguments, that warns that a function is either
 * required or only advised, and can offer a button that launches a given intent action. Ticking
 * the remember box before pressing either button stores, through ignoreTest, a preference flag for
 * that function. When the function is required, declining or cancelling finishes the host
 * activity. onResume closes the dialog once RequiredFunctionChecker.checkFunction returns null for
 * the function.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.RequiredFunctionChecker;

/**
 * Return the dialog used to warn the user in case of something is missing or a
 * recommendation is required. This dialog can
 * try to call a parameter view or it can only warn the user and continue
 * the flow after acceptation.
 *
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class RequiredFunctionCheckerDialogFragmentV4 extends DialogFragment {

    /**
     * The {@link RequiredFunctionChecker} that spawn this dialog.
     */
    RequiredFunctionChecker coChecker;

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle loArgs = getArguments();
        // A missing "required" flag defaults to false, which gives the softer advice title and the
        // ignore label instead of cancel.
        final boolean lbRequired = loArgs.getBoolean("required", false);
        final LayoutInflater loInflater = (LayoutInflater)getActivity().getSystemService(
            "layout_inflater");
        // The view is inflated with no parent because AlertDialog.Builder.setView attaches it.
        final View loDialogContentView = loInflater.inflate(R.layout.dialog_required_function,
            null);
        if (lbRequired) {
            // A required function cannot be opted out of, so the remember checkbox is hidden.
            loDialogContentView.findViewById(R.id.check_remember).setVisibility(View.GONE);
        }
        AlertDialog.Builder loBuilder = new AlertDialog.Builder(getActivity())
            .setCancelable(true)
            .setTitle(lbRequired ? R.string.dialog_required_title : R.string.dialog_adviced_title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setView(loDialogContentView);
        // A literal "message" takes precedence over "message_res_id"; -1 marks an absent resource
        // id, so with neither argument no message is set.
        CharSequence lSMessage = loArgs.getCharSequence("message");
        if (lSMessage == null) {
            int liResId = loArgs.getInt("message_res_id", -1);
            if (liResId != -1) {
                loBuilder.setMessage(liResId);
            }
        } else {
            loBuilder.setMessage(lSMessage);
        }
        // The "function" argument must hold the exact name of an EFunction constant; otherwise
        // valueOf throws IllegalArgumentException while the dialog is being built.
        final RequiredFunctionChecker.EFunction lEFunction = RequiredFunctionChecker.EFunction.valueOf(loArgs
            .getCharSequence("function").toString());
        final CharSequence lSRecommendedActivityAction = loArgs
            .getCharSequence("recommended_action");
        // The positive button exists only when a recommended action is given; without it the
        // dialog has just the negative button.
        if (lSRecommendedActivityAction != null) {
            loBuilder.setPositiveButton(getText(R.string.dialog_required_button_parameters),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface poDialog, int piId) {
                        CheckBox loRememberBox = (CheckBox)loDialogContentView
                            .findViewById(R.id.check_remember);
                        if (loRememberBox.isChecked()) {
                            RequiredFunctionCheckerDialogFragmentV4.this.ignoreTest(lEFunction);
                        }
                        // The stored action string becomes an implicit Intent, for example a
                        // settings screen action, started from this fragment.
                        startActivity(new Intent(lSRecommendedActivityAction.toString()));
                        RequiredFunctionCheckerDialogFragmentV4.this.dismiss();
                        if (!lbRequired) {

                        }
                    }
                });
        }

        // The negative button is labelled cancel when required and ignore when only advised.
        return loBuilder.setNegativeButton(
            getText(lbRequired ? R.string.dialog_required_button_cancel
                : R.string.dialog_required_button_ignore),
            new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface poDialog, int piId) {
                    CheckBox loRememberBox = (CheckBox)loDialogContentView
                        .findViewById(R.id.check_remember);
                    if (loRememberBox.isChecked()) {
                        RequiredFunctionCheckerDialogFragmentV4.this.ignoreTest(lEFunction);
                    }
                    RequiredFunctionCheckerDialogFragmentV4.this.dismiss();
                    if (lbRequired) {
                        // Finishing the activity stops the flow, because the screen cannot run
                        // without the required function.
                        RequiredFunctionCheckerDialogFragmentV4.this.getActivity().finish();
                    }
                }
            }).create();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface poDialog) {
        // Runs on back press or an outside touch, since the dialog is cancelable; it applies the
        // same required rule as the negative button but never stores the remember flag.
        dismiss();
        if (getArguments().getBoolean("required", false)) {
            getActivity().finish();
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // As the V11 dialog: coming back from the settings screen with the function on closes it.
        if (RequiredFunctionChecker.checkFunction(getActivity(), RequiredFunctionChecker.EFunction.valueOf(getArguments()
            .getCharSequence("function").toString()), false) == null) {
            // The dialog is only dismissed, so the flow continues without a further choice from
            // the user.
            dismiss();
        }
    }

    /**
     * Store into the application preferences this test is not required to be perform again.
     * 
     * @param pEFunction
     *            test that needs to be ignored
     */
    public void ignoreTest(RequiredFunctionChecker.EFunction pEFunction) {
        SharedPreferences loPreferences = DiaappApplication.getPreferences();
        // Writes true under the function's own preference key; commit writes synchronously, so the
        // flag is already stored when the next check runs.
        loPreferences.edit().putBoolean(pEFunction.getPreferenceKey(), true)
            .commit();
    }
}
