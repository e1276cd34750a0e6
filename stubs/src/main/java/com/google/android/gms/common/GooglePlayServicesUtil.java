/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, which no
 * registry serves. The stand-ins of this folder are the service, so it is always available; the
 * error dialog and text are plain ones made from the status code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Availability check and error reporting of the Play services stand-in.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * @param poContext the calling context
	 * @return {@link ConnectionResult#SUCCESS}: the stand-ins that replace the service ship with the app
	 */
	public static int isGooglePlayServicesAvailable(final Context poContext) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * @param piErrorCode a status code
	 * @return the text naming the status code
	 */
	public static String getErrorString(final int piErrorCode) {
		return piErrorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "Google Play services error " + piErrorCode; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Builds a plain dialog that tells the status code. There is nothing to install or update, so
	 * the dialog has only a button that closes it and the request code is not used.
	 * 
	 * @param piErrorCode a status code
	 * @param poActivity the activity that shows the dialog
	 * @param piRequestCode the request code a resolution would come back with
	 * @return the dialog, not yet shown
	 */
	public static Dialog getErrorDialog(final int piErrorCode, final Activity poActivity, final int piRequestCode) {
		return new AlertDialog.Builder(poActivity).setMessage(getErrorString(piErrorCode)).setPositiveButton(android.R.string.ok, null).create();
	}
}
