package net.soltebex.android.dao.net;

import java.io.IOException;
import java.net.URL;

/**
 * Abstract class matching an HTTP resource.
 */
public abstract class HTTPResource {
	/**
	 * Last modified timestamp.
	 */
	private long lastModifiedTimestamp;
	
	/**
	 * Expiration timestamp.
	 */
	private long expirationTimestamp;
	
	/**
	 * Timestamp at which the HTTP response started to be received.
	 */
	private long replyTimestamp;
	
	/**
	 * Is the resource's data expired?
	 */
	private boolean expired;
	
	/**
	 * Resource URL.
	 */
	private final URL url;
	
	/**
	 * Is resource is cacheable?
	 */
	protected boolean cacheable;
	
	/**
	 * Constructor.
	 * @param url			The resource URL.
	 * @param lastModifiedTimestamp
	 * The last modified timestamp (in milliseconds since 1st January 1970).
	 * @param expirationTimestamp
	 * The expiration timestamp (in milliseconds since 1st January 1970).
	 * @param replyTimestamp
	 * The timestamp at which the HTTP response started to be received (in milliseconds since 1st January 1970).
	 * @param expired
	 * Is the resource's data expired?
	 */
	HTTPResource(final URL url, final long lastModifiedTimestamp, final long expirationTimestamp, final long replyTimestamp, final boolean expired) {
		// Only the URL is fixed. The timestamps and the expired flag change through
		// updateTimestamps.
		this.url = url;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
		this.expirationTimestamp = expirationTimestamp;
		this.replyTimestamp = replyTimestamp;
		this.expired = expired;
		// Defaults to cacheable. Subclasses may change this protected field after this constructor
		// runs, as ConnectionHTTPResource does.
		this.cacheable = true;
	}
	
	/**
	 * Is the resource's data cacheable?
	 * @return
	 * Is the resource's data cacheable?
	 */
	public boolean isCacheable() {
		return this.cacheable;
	}
	
	/**
	 * Is the resource's data expired?
	 * @return
	 * Is the resource's data expired?
	 */
	public boolean isExpired() {
		// Holds the constructor value until updateTimestamps clears it. Nothing in this class sets
		// it back to true.
		return this.expired;
	}
	
	/**
	 * Get the associated resource URL.
	 * @return
	 * The resource URL as a String.
	 */
	public String getURLString() {
		// Dereferences the URL, so a resource built with a null URL throws NullPointerException
		// here.
		return this.url.toExternalForm();
	}
	
	/**
	 * Get the associated resource URL.
	 * @return
	 * The resource URL.
	 */
	public URL getURL() {
		return this.url;
	}
	
	/**
	 * Get the associated timestamp at which the HTTP response started to be received (in milliseconds since 1st January 1970).
	 * @return
	 * The resource reply timestamp.
	 */
	public long getReplyTimestamp() {
		return this.replyTimestamp;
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
	 * Update associated timestamps and mark this object as being not expired anymore.
	 * @param lastModifiedTimestamp
	 * The new last modified timestamp.
	 * @param expirationTimestamp
	 * The new expiration timestamp.
	 * @param replyTimestamp
	 * The timestamp at which the HTTP response started to be received (in milliseconds since 1st January 1970).
	 */
	public void updateTimestamps(final long lastModifiedTimestamp, final long expirationTimestamp, final long replyTimestamp) {
		// The data itself is left untouched and cacheable keeps its value. Only the timestamps
		// change, and the expired flag is cleared.
		this.lastModifiedTimestamp = lastModifiedTimestamp;
		this.expirationTimestamp = expirationTimestamp;
		this.replyTimestamp = replyTimestamp;
		this.expired = false;
	}
	
	/**
	 * Consume and close connections / streams associated to the resource.
	 * @return
	 * Whether the associated data was successfully consumed.
	 */
	public abstract boolean consume();
	
	/**
	 * Get the associated data as a byte array.
	 * @return
	 * A byte array containing all the associated data.
	 * @throws IOException
	 * If an I/O exception occurs.
	 */
	public abstract byte[] getDataAsByteArray() throws IOException;
	
	/**
	 * Get the associated data as a String.
	 * @return
	 * The associated data as a String.
	 */
	public abstract String getDataAsString() throws IOException;
}
