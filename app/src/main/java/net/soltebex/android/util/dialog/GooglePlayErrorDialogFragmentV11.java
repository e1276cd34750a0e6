/*
 * Shows the Google Play services error dialog with the framework fragment API. The error code
 * comes from the arguments under DIALOG_GOOGLEPLAY_ERROR_CODE, and a missing key reads as 0.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GooglePlayErrorDialogFragmentV11 extends DialogFragment {

	/**
	 * The request code is passed to getErrorDialog for the resolution activity the dialog may
	 * start.
	 */
	public static final int GOOGLE_PLAY_ERROR_REQUEST_CODE = 10;

	@Override
	public Dialog onCreateDialog(Bundle poSavedInstanceState) {
		return GooglePlayServicesUtil.getErrorDialog(getArguments().getInt(IMapDialogFragmentFactory.DIALOG_GOOGLEPLAY_ERROR_CODE), getActivity(), GOOGLE_PLAY_ERROR_REQUEST_CODE);
	}
}
