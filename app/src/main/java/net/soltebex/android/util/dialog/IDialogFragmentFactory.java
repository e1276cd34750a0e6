/*
 * Declares the dialogs the app asks for through one factory, and the argument Bundle keys its
 * dialog fragments read back in onCreateDialog and in their callbacks. A message, error, confirm
 * or fatal dialog can get its text as resource ids, as CharSequences or as a ready Bundle using
 * these keys. Listeners travel in that same Bundle as Serializable values.
 */
package net.soltebex.android.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.io.Serializable;

import net.soltebex.android.util.RequiredFunctionChecker;

public interface IDialogFragmentFactory {

	/**
	 * An int drawable id; the message fragments fall back to the platform info icon when it is
	 * absent.
	 */
	public static final String DIALOG_ICON = "icon";
	/**
	 * The message fragments prefer this CharSequence and read DIALOG_MESSAGE_RESOURCE only when it
	 * is null. A resource id of -1, or no id at all, leaves the message unset.
	 */
	public static final String DIALOG_MESSAGE = "message";
	public static final String DIALOG_MESSAGE_RESOURCE = "message_res_id";
	/**
	 * The title uses the same rule as the message: text first, then the resource id, and with
	 * neither the dialog has no title.
	 */
	public static final String DIALOG_TITLE = "title";
	public static final String DIALOG_TITLE_RESOURCE = "title_res_id";
	/**
	 * An int string resource for the neutral button. With no key the button reads R.string.ok, and
	 * -1 removes the button.
	 */
	public static final String DIALOG_NEUTRAL_BUTTON = "neutral";
	public static final String DIALOG_CANCEL_BUTTON = "cancel";
	/**
	 * Read with getBoolean, so when the key is missing the message dialog cannot be cancelled.
	 */
	public static final String DIALOG_CANCELABLE = "cancelable";
	/**
	 * Both keys hold a Serializable OnDialogEventListener, run just before the fragment dismisses
	 * itself.
	 */
	public static final String DIALOG_ON_NEUTRAL = "onNeutral";
	public static final String DIALOG_ON_CANCEL = "onCancel";

	/**
	 * When this is true, FatalMessageDialogFragmentV4 ends the screen only on a cancel and not on
	 * the neutral button.
	 */
	public static final String DIALOG_FATAL_ON_CANCEL_ONLY = "fatal_on_cancel_only";

	/**
	 * An intent action string started by the positive button; when it is absent the checker dialog
	 * has no positive button.
	 */
	public static final String DIALOG_REQFUNCTION_RECOMMENDED_ACTION = "recommended_action";
	/**
	 * The EFunction constant name as a CharSequence, parsed with valueOf, so a missing or unknown
	 * name throws.
	 */
	public static final String DIALOG_REQFUNCTION_FUNCTION = "function";
	/**
	 * When this is true, the checker dialog hides its remember box and finishes the activity on a
	 * cancel or on the negative button.
	 */
	public static final String DIALOG_REQFUNCTION_REQUIRED = "required";

	public boolean isDialogVisible(Activity poActivity);

	public void dismissDialog(Activity poActivity);

	public void showLoadingDialog(Activity poActivity);

	public void showSavingDialog(Activity poActivity);

	public void showErrorDialog(Activity poActivity, int piTitleResId, int piMessageResId);

	public void showErrorDialog(Activity poActivity, CharSequence pSTitle, CharSequence pSMessage);

	public void showMessageDialog(Activity poActivity, int piTitleResId, int piMessageResId);

	public void showMessageDialog(Activity poActivity, CharSequence pSTitle, CharSequence pSMessage);

	public void showConfirmDialog(Activity poActivity, int piTitleResId, int piMessageResId, OnDialogEventListener poOnPositiveListener);

	public void showConfirmDialog(Activity poActivity, CharSequence pSTitle, CharSequence pSMessage, OnDialogEventListener poOnPositiveListener);

	public void showMissingRequiredFunctionDialog(Activity poActivity, RequiredFunctionChecker poChecker, RequiredFunctionChecker.EFunction pEFunction, boolean pbIsRequired, int piMessageResId, String pSRecommendedAction);

	public void showMissingRequiredFunctionDialog(Activity poActivity, RequiredFunctionChecker poChecker, RequiredFunctionChecker.EFunction pEFunction, boolean pbIsRequired, String pSMessage, String pSRecommendedAction);

	public void showErrorDialog(Activity poActivity, Bundle poMessageBundle);

	public void showMessageDialog(Activity poActivity, Bundle poMessageBundle);

	public void showConfirmDialog(Activity poActivity, Bundle poMessageBundle);

	public void showFatalErrorDialog(Activity poActivity, Bundle poMessageBundle);

	public void showFatalErrorDialog(Activity poActivity, int piTitleResId, int piMessageResId);

	public void showFatalErrorDialog(Activity poActivity, CharSequence pSTitle, CharSequence pSMessage);

	public void showFatalErrorDialog(Object poFragment, Bundle poMessageBundle);

	public void showFatalErrorDialog(Object poFragment, int piTitleResId, int piMessageResId);

	public void showFatalErrorDialog(Object poFragment, CharSequence pSTitle, CharSequence pSMessage);


	/**
	 * Listener passed to a DialogFragment through its argument Bundle.
	 */
	public static interface OnDialogEventListener extends Serializable {

		/**
		 * Callback called when some event from a DialogFragment occurred.
		 * 
		 * @param poActivity Activity which shows the dialog fragment
		 * @param poDialog Dialog that raised the event
		 */
		public void onEvent(Activity poActivity,
				Dialog poDialog);
	}
}
