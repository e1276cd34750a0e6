/*
 * Adds the Google Play services error dialog to the dialog factory; the error code goes into its
 * arguments under DIALOG_GOOGLEPLAY_ERROR_CODE.
 */
package net.soltebex.android.util.dialog;

import android.app.Activity;

public interface IMapDialogFragmentFactory extends IDialogFragmentFactory {

	public static final String DIALOG_GOOGLEPLAY_ERROR_CODE = "googleplay_errorcode";

	public void showGooglePlayErrorDialog(Activity poActivity, int piErrorCode);

	public void showGooglePlayErrorDialog(Object poFragment, int piErrorCode);
}
