package net.soltebex.android.dao;

/**
 * Exception class indicating the requested resource has not been modified (HTTP 304 error).
 */
public class NotModifiedDaoException extends DaoException {
	/**
	 * Fixed serial version, so serialized instances stay readable as long as the fields below keep
	 * their names and types.
	 */
	private static final long serialVersionUID = 0L;
	
	/**
	 * Last modified timestamp (in milliseconds since 1st January 1970).
	 */
	private final long lastModifiedTimestamp;
	
	/**
	 * Expiration timestamp (in milliseconds since 1st January 1970).
	 */
	private final long expirationTimestamp;
	
	/**
	 * Timestamp at which the HTTP response started to be received (in milliseconds since 1st January 1970).
	 */
	private final long requestTimestamp;
	
	/**
	 * Constructor.
	 * @param lastModifiedTimestamp
	 * The last modified timestamp (in milliseconds since 1st January 1970). 0 if no last modified timestamp available.
	 * @param expirationTimestamp
	 * The expiration timestamp (in milliseconds since 1st January 1970). 0 if no expiration timestamp available.
	 * @param requestTimestamp
	 * The timestamp at which the HTTP response started to be received (in milliseconds since 1st January 1970).
	 */
	public NotModifiedDaoException(final long lastModifiedTimestamp, final long expirationTimestamp, final long requestTimestamp) {
		// Values are stored as given. A 0 in the first two means no value was available, and
		// nothing here checks the ranges or the order of the three.
		this.lastModifiedTimestamp = lastModifiedTimestamp;
		this.expirationTimestamp = expirationTimestamp;
		this.requestTimestamp = requestTimestamp;
	}
	
	/**
	 * Get the associated last modified timestamp (in milliseconds since 1st January 1970).
	 * @return
	 * The last modified timestamp. 0 if no last modified timestamp available.
	 */
	public long getLastModifiedTimestamp() {
		return this.lastModifiedTimestamp;
	}
	
	/**
	 * Get the associated expiration timestamp (in milliseconds since 1st January 1970).
	 * @return
	 * The expiration timestamp. 0 if no expiration timestamp available..
	 */
	public long getExpirationTimestamp() {
		return this.expirationTimestamp;
	}
	
	/**
	 * Get the associated timestamp at which the HTTP response started to be received (in milliseconds since 1st January 1970).
	 * @return
	 * The resource reply timestamp.
	 */
	public long getRequestTimestamp() {
		return this.requestTimestamp;
	}
}
