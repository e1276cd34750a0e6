/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException,
 * which no registry serves. It stays a checked exception carrying its status code.
 */
package com.google.android.gms.common;

/**
 * Thrown when the Play services stand-in reports a status other than {@link ConnectionResult#SUCCESS}.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The status code that made the service unusable.
	 */
	public final int errorCode;

	/**
	 * @param piErrorCode the status code that made the service unusable
	 */
	public GooglePlayServicesNotAvailableException(final int piErrorCode) {
		super(GooglePlayServicesUtil.getErrorString(piErrorCode));
		errorCode = piErrorCode;
	}
}
