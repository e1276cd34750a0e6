/*
 * Builds an alert dialog for the support-library fragment API from its argument Bundle: whether it
 * can be cancelled, its icon, title, message and an optional neutral button. The neutral button
 * and a cancel each run the listener stored for that event, if there is one, and then dismiss.
 * FatalMessageDialogFragmentV4 builds on both callbacks.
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
public class MessageDialogFragmentV4 extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle loArgs = getArguments();
		AlertDialog.Builder loBuilder = new AlertDialog.Builder(getActivity())
			.setCancelable(loArgs.getBoolean(IDialogFragmentFactory.DIALOG_CANCELABLE))
			.setIcon(loArgs.getInt(IDialogFragmentFactory.DIALOG_ICON, android.R.drawable.ic_dialog_info));
		// A CharSequence wins over a resource id; a missing or -1 id leaves the title unset, and
		// the message below follows the same rule.
		CharSequence loCS = loArgs.getCharSequence(IDialogFragmentFactory.DIALOG_TITLE);
		if (loCS == null) {
			int liResId = loArgs.getInt(IDialogFragmentFactory.DIALOG_TITLE_RESOURCE, -1);
			if (liResId != -1) {
				loBuilder.setTitle(liResId);
			}
		} else {
			loBuilder.setTitle(loCS);
		}
		loCS = loArgs.getCharSequence(IDialogFragmentFactory.DIALOG_MESSAGE);
		if (loCS == null) {
			int liResId = loArgs.getInt(IDialogFragmentFactory.DIALOG_MESSAGE_RESOURCE, -1);
			if (liResId != -1) {
				loBuilder.setMessage(liResId);
			}
		} else {
			loBuilder.setMessage(loCS);
		}
		// For example, with no key the button reads OK. A value of -1 gives no neutral button, so
		// a dialog that also cannot be cancelled offers the user no way to close it.
		int liResNeutralButton = loArgs.getInt(IDialogFragmentFactory.DIALOG_NEUTRAL_BUTTON, R.string.ok);
		if (liResNeutralButton != -1) {
			loBuilder.setNeutralButton(liResNeutralButton, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface poDialog, int piId) {
					onNeutral();
				}
			});
		}
		return loBuilder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The cancel listener runs before dismiss. FatalMessageDialogFragmentV4 calls this through
		// super and then marks its fatal action as pending.
		IDialogFragmentFactory.OnDialogEventListener loRunnable = (IDialogFragmentFactory.OnDialogEventListener) getArguments().getSerializable(IDialogFragmentFactory.DIALOG_ON_CANCEL);
		if (loRunnable != null) {
			loRunnable.onEvent(getActivity(), getDialog());
		}
		dismiss();
	}

	/**
	 * FatalMessageDialogFragmentV4 overrides this hook and decides afterwards whether the
	 * dismissal ends the screen.
	 */
	protected void onNeutral() {
		IDialogFragmentFactory.OnDialogEventListener loRunnable = (IDialogFragmentFactory.OnDialogEventListener) getArguments().getSerializable(IDialogFragmentFactory.DIALOG_ON_NEUTRAL);
		if (loRunnable != null) {
			loRunnable.onEvent(getActivity(), getDialog());
		}
		dismiss();
	}
}
