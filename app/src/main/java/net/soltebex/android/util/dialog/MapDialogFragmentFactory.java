/*
 * Picks one dialog factory that matches the fragment API of the running platform and adds the
 * Google Play error dialog to it. Below Honeycomb it builds the support-library variant, otherwise
 * the framework one. Both variants take the ordinary dialogs from their base factories. Each one
 * puts the error code into an argument Bundle and hands the matching GooglePlayErrorDialogFragment
 * to displayDialog.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class MapDialogFragmentFactory extends DialogFragmentFactory {

	/**
	 * Built lazily on the first getMapInstance call and reused after that.
	 */
	private static IMapDialogFragmentFactory INSTANCE = null;


	/**
	 * Returns the same instance as getMapInstance, typed as the base interface.
	 */
	public static IDialogFragmentFactory getInstance() {
		return getMapInstance();
	}

	public static IMapDialogFragmentFactory getMapInstance() {
		if (INSTANCE == null) {
			// For example, SDK 10 is below HONEYCOMB (11) and gets the support-library factory,
			// while SDK 11 and above get the framework one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				INSTANCE = new MapDialogFragmentFactoryV4();
			} else {
				INSTANCE = new MapDialogFragmentFactoryV11();
			}
		}
		return INSTANCE;
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	private static class MapDialogFragmentFactoryV4 extends DialogFragmentFactoryV4 implements IMapDialogFragmentFactory {

		MapDialogFragmentFactoryV4() {
		}


		@Override
		public void showGooglePlayErrorDialog(Activity poActivity,
				int piErrorCode) {
			Bundle loArgs = new Bundle();
			loArgs.putInt(IMapDialogFragmentFactory.DIALOG_GOOGLEPLAY_ERROR_CODE, piErrorCode);

			displayDialog(poActivity, new GooglePlayErrorDialogFragmentV4(), loArgs);
		}

		@Override
		public void showGooglePlayErrorDialog(Object poFragment,
				int piErrorCode) {
			// The parameter is typed Object so one signature takes either an Activity or a
			// fragment. An Activity is handed straight to the overload above. A support Fragment
			// becomes the dialog's target and lends its activity. Any other object shows nothing.
			if (poFragment instanceof Activity) {
				this.showGooglePlayErrorDialog((Activity) poFragment, piErrorCode);
			} else if (poFragment instanceof Fragment) {
				Bundle loArgs = new Bundle();
				loArgs.putInt(IMapDialogFragmentFactory.DIALOG_GOOGLEPLAY_ERROR_CODE, piErrorCode);

				Fragment loFragment = (Fragment) poFragment;
				GooglePlayErrorDialogFragmentV4 loDialogFragment = new GooglePlayErrorDialogFragmentV4();
				// The target links the dialog to the calling fragment, while display still goes
				// through that fragment's activity.
				loDialogFragment.setTargetFragment(loFragment, 0);
				
				displayDialog(loFragment.getActivity(), loDialogFragment, loArgs);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class MapDialogFragmentFactoryV11 extends DialogFragmentFactoryV11 implements IMapDialogFragmentFactory {

		MapDialogFragmentFactoryV11() {
		}


		@Override
		public void showGooglePlayErrorDialog(Activity poActivity,
				int piErrorCode) {
			Bundle loArgs = new Bundle();
			loArgs.putInt(IMapDialogFragmentFactory.DIALOG_GOOGLEPLAY_ERROR_CODE, piErrorCode);

			displayDialog(poActivity, new GooglePlayErrorDialogFragmentV11(), loArgs);
		}

		@Override
		public void showGooglePlayErrorDialog(Object poFragment,
				int piErrorCode) {
			// The same dispatch as the support variant, except that only framework fragments
			// match. A support Fragment passed here falls through and shows nothing.
			if (poFragment instanceof Activity) {
				this.showGooglePlayErrorDialog((Activity) poFragment, piErrorCode);
			} else if (poFragment instanceof android.app.Fragment) {
				Bundle loArgs = new Bundle();
				loArgs.putInt(IMapDialogFragmentFactory.DIALOG_GOOGLEPLAY_ERROR_CODE, piErrorCode);

				android.app.Fragment loFragment = (android.app.Fragment) poFragment;
				GooglePlayErrorDialogFragmentV11 loDialogFragment = new GooglePlayErrorDialogFragmentV11();
				loDialogFragment.setTargetFragment(loFragment, 0);
				
				displayDialog(loFragment.getActivity(), loDialogFragment, loArgs);
			}
		}
	}

}
