/*
 * Warns, for the framework fragment API, that a device function the app needs or recommends is
 * missing. The arguments give the function, the message, an optional settings action and whether
 * the function is required. A required function hides the remember box, and cancelling or pressing
 * the negative button then finishes the activity. Ticking the remember box before pressing either
 * button stores a preference that marks the function as ignored. Each time the fragment resumes,
 * for example on return from settings, the function is checked again and the dialog closes once
 * the function is available.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.RequiredFunctionChecker;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RequiredFunctionCheckerDialogFragmentV11 extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle loArgs = getArguments();

		final boolean lbRequired = loArgs.getBoolean(IDialogFragmentFactory.DIALOG_REQFUNCTION_REQUIRED, false);

		LayoutInflater loInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and handed to the builder through setView; the button handlers
		// read its remember checkbox when clicked.
		final View loDialogContentView = loInflater.inflate(R.layout.dialog_required_function, null);
		if (lbRequired) {
			// A required function cannot be marked as ignored, so its checkbox is taken out of the
			// layout.
			loDialogContentView.findViewById(R.id.check_remember).setVisibility(View.GONE);
		}

		AlertDialog.Builder loBuilder = new AlertDialog.Builder(getActivity())
			.setCancelable(true)
			.setTitle((lbRequired ? R.string.dialog_required_title : R.string.dialog_adviced_title))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setView(loDialogContentView);
		CharSequence loCS = loArgs.getCharSequence(IDialogFragmentFactory.DIALOG_MESSAGE);
		if (loCS == null) {
			int liResId = loArgs.getInt(IDialogFragmentFactory.DIALOG_MESSAGE_RESOURCE, -1);
			if (liResId != -1) {
				loBuilder.setMessage(liResId);
			}
		} else {
			loBuilder.setMessage(loCS);
		}
		// Parsed once here and captured by both button handlers.
		final RequiredFunctionChecker.EFunction lEFunction = RequiredFunctionChecker.EFunction.valueOf(loArgs.getCharSequence(IDialogFragmentFactory.DIALOG_REQFUNCTION_FUNCTION).toString());
		final CharSequence lSRecommendedActivityAction = loArgs.getCharSequence(IDialogFragmentFactory.DIALOG_REQFUNCTION_RECOMMENDED_ACTION);
		if (lSRecommendedActivityAction != null) {
			loBuilder.setPositiveButton(getText(R.string.dialog_required_button_parameters), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface poDialog, int piId) {
					CheckBox loRememberBox = (CheckBox) loDialogContentView.findViewById(R.id.check_remember);
					if (loRememberBox.isChecked()) {
						ignoreTest(lEFunction);
					}
					// Started as an implicit intent from the action string; if no activity handles
					// it, ActivityNotFoundException is thrown before the dismiss.
					startActivity(new Intent(lSRecommendedActivityAction.toString()));
					dismiss();
				}
			});
		}
		return loBuilder.setNegativeButton(getText(lbRequired ? R.string.dialog_required_button_cancel : R.string.dialog_required_button_ignore), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface poDialog, int piId) {
				CheckBox loRememberBox = (CheckBox) loDialogContentView.findViewById(R.id.check_remember);
				if (loRememberBox.isChecked()) {
					ignoreTest(lEFunction);
				}
				dismiss();
				// The dismiss comes first, and then a required function also finishes the host
				// activity.
				if (lbRequired) {
					getActivity().finish();
				}
			}
		}).create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		dismiss();
		// Back or an outside touch acts like the negative button, except that the remember box is
		// not read.
		if (getArguments().getBoolean(IDialogFragmentFactory.DIALOG_REQFUNCTION_REQUIRED, false))
		{
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		RequiredFunctionChecker.EFunction lEFunction = RequiredFunctionChecker.EFunction.valueOf(getArguments().getCharSequence(IDialogFragmentFactory.DIALOG_REQFUNCTION_FUNCTION).toString());
		Log.d("DiaAppLib", "check \u00a7 Function from dialog", lEFunction);
		RequiredFunctionChecker.MissingFunction loResult = RequiredFunctionChecker.checkFunction(getActivity(), lEFunction, false);

		// The missing function is now available: the dialog is no longer needed
		if (loResult == null) {
			dismiss();
		}
	}

	/**
	 * commit writes synchronously, so in the positive handler the flag is saved before the
	 * settings activity starts; the preference key comes from the function itself.
	 */
	public void ignoreTest(RequiredFunctionChecker.EFunction pEFunction) {
		SharedPreferences loPreferences = DiaappApplication.getPreferences();
		loPreferences.edit().putBoolean(pEFunction.getPreferenceKey(), true).commit();
	}
}
