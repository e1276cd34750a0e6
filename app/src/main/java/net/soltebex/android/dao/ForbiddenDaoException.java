/*
 * Reports refused or failed authentication as a DaoException. Constructors without a reason
 * resource use error_missing_credentials as the reason; those taking piReasonResId pass it on,
 * with message and cause forwarded to the matching DaoException constructor.
 */
package net.soltebex.android.dao;

import net.soltebex.android.R;

public class ForbiddenDaoException extends DaoException {

	private static final long serialVersionUID = 0;
	
	public ForbiddenDaoException() {
		super(R.string.error_missing_credentials);
	}

	public ForbiddenDaoException(String pSMessage, Throwable peCause) {
		super(pSMessage, R.string.error_missing_credentials, peCause);
	}

	public ForbiddenDaoException(String pSMessage) {
		super(pSMessage, R.string.error_missing_credentials);
	}

	public ForbiddenDaoException(Throwable peCause) {
		super(R.string.error_missing_credentials, peCause);
	}

	/**
	 * Unlike the no-argument form, the given reason replaces the missing-credentials default.
	 */
	public ForbiddenDaoException(int piReasonResId) {
		super(piReasonResId);
	}

	public ForbiddenDaoException(int piReasonResId,	String pSMessage, Throwable peCause) {
		super(pSMessage, piReasonResId, peCause);
	}

	public ForbiddenDaoException(int piReasonResId, String pSMessage) {
		super(pSMessage, piReasonResId);
	}

	public ForbiddenDaoException(int piReasonResId, Throwable peCause) {
		super(piReasonResId, peCause);
	}
}
