/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, which no
 * registry serves. Only the status code the project reads is kept.
 */
package com.google.android.gms.common;

/**
 * Status codes of the Play services stand-in.
 */
public class ConnectionResult {

	/**
	 * The service is there and usable.
	 */
	public static final int SUCCESS = 0;
}
