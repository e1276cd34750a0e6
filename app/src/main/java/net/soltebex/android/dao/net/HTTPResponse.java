package net.soltebex.android.dao.net;

import java.net.URL;

/**
 * Abstract class matching an HTTP resource response.
 */
public abstract class HTTPResponse<T> {
	/**
	 * The associated HTTP resource.
	 */
	private final HTTPResource resource;
	
	/**
	 * The response data.
	 */
	private T response;
	
	/**
	 * Constructor.
	 * @param resource
	 * The associated HTTP resource.
	 */
	HTTPResponse(final HTTPResource resource) {
		// The resource is not read here. Subclasses read and parse its data in their own
		// constructors and store the result through setResponse.
		this.resource = resource;
	}
	
	/**
	 * Get the associated resource URL.
	 * @return
	 * The resource URL as a String.
	 */
	public String getURLString() {
		return this.resource.getURLString();
	}
	
	/**
	 * Get the associated resource URL.
	 * @return
	 * The resource URL.
	 */
	public URL getURL() {
		return this.resource.getURL();
	}
	
	/**
	 * Set the associated response.
	 * @param response
	 * The response.
	 */
	void setResponse(final T response) {
		// Package-private, so only classes in this package set the value. It may be replaced any
		// number of times.
		this.response = response;
	}
	
	/**
	 * Get the associated response data.
	 * NOTE: the result may be null if the response has not been set.
	 * @return
	 * The response, or null.
	 */
	public T getResponse() {
		return this.response;
	}
	
	/**
	 * Get the associated timestamp at which the HTTP response started to be received (in milliseconds since 1st January 1970).
	 * @return
	 * The resource reply timestamp.
	 */
	public long getReplyTimestamp() {
		// Delegates on each call, so any later updateTimestamps on the same resource is reflected
		// here.
		return this.resource.getReplyTimestamp();
	}
	
	/**
	 * Get the associated last modified timestamp (in milliseconds since 1st January 1970).
	 * @return
	 * The last modified timestamp. 0 if no last modified timestamp available.
	 */
	public long getLastModifiedTimestamp() {
		return this.resource.getLastModifiedTimestamp();
	}
	
	/**
	 * Get the associated expiration timestamp (in milliseconds since 1st January 1970).
	 * @return
	 * The expiration timestamp. 0 if no expiration timestamp available..
	 */
	public long getExpirationTimestamp() {
		return this.resource.getExpirationTimestamp();
	}
	
	/**
	 * Get the associated HTTP resource.
	 * @return
	 * The resource.
	 */
	public HTTPResource getResource() {
		return this.resource;
	}
}
