package net.soltebex.android.dao.net;

import java.net.HttpURLConnection;

/**
 * Abstract class matching an HTTP resource whose data will come from a {@link HttpURLConnection}.
 */
public abstract class ConnectionHTTPResource extends HTTPResource {
	/**
	 * Connection from which the data can be obtained.
	 */
	protected HttpURLConnection connection;
	
	/**
	 * Constructor.
	 * @param connection
	 * The connection from which the data can be obtained.
	 * @param lastModifiedTimestamp
	 * The last modified timestamp (in milliseconds since 1st January 1970).
	 * @param expirationTimestamp
	 * The expiration timestamp (in milliseconds since 1st January 1970).
	 * @param replyTimestamp
	 * The timestamp at which the HTTP response started to be received (in milliseconds since 1st January 1970).
	 * @param expired
	 * Is the resource's data expired?
	 */
	ConnectionHTTPResource(final HttpURLConnection connection, final long lastModifiedTimestamp, final long expirationTimestamp, final long replyTimestamp, final boolean expired) {
		// The connection must be non-null, because its URL is read before the field is assigned.
		super(connection.getURL(), lastModifiedTimestamp, expirationTimestamp, replyTimestamp, expired);
		this.connection = connection;
		final String contentType = this.connection.getContentType();
		// Replaces the default set by HTTPResource. The resource is cacheable only with a positive
		// last modified timestamp and a content type that is absent or does not start with
		// "text/javascript". A timestamp of 0 is never cacheable.
		this.cacheable = ((lastModifiedTimestamp > 0) && ((contentType == null) || (!contentType.startsWith("text/javascript"))));
	}
	
	/**
	 * Get the associated HTTP connection.
	 * @return
	 * The associated HTTP connection.
	 */
	public HttpURLConnection getConnection() {
		return this.connection;
	}
}
