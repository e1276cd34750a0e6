package net.soltebex.android.dao.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * HTTP resource backed by a byte array.
 */
public class ByteArrayHTTPResource extends HTTPResource {
	/**
	 * Resource data.
	 */
	private final byte[] data;
	
	/**
	 * Constructor.
	 * @param url
	 * The resource URL.
	 * @param data
	 * The data associated with the resource.
	 * @param lastModifiedTimestamp
	 * The resource last modified timestamp (in milliseconds since 1st January 1970).
	 * @param expirationTimestamp
	 * The resource expiration timestamp (in milliseconds since 1st January 1970).
	 * @param replyTimestamp
	 * The resource reply timestamp (in milliseconds since 1st January 1970).
	 * @param expired
	 * Is the resource's data expired?
	 */
	public ByteArrayHTTPResource(final URL url, final byte[] data, final long lastModifiedTimestamp, final long expirationTimestamp, final long replyTimestamp, final boolean expired) {
		// The array is kept as passed, not copied, so changes made by the caller show through
		// getDataAsByteArray.
		super(url, lastModifiedTimestamp, expirationTimestamp, replyTimestamp, expired);
		this.data = data;
	}
	
	@Override
	public boolean consume() {
		// There is nothing to consume
		return true;
	}
	
	@Override
	public byte[] getDataAsByteArray() throws IOException {
		// The same array is returned on every call, so a caller that modifies it changes what
		// later calls see.
		return this.data;
	}
	
	@Override
	public String getDataAsString() throws IOException {
		String dataStr = null;
		// A null array gives a null string, not an empty one. UTF-8 is a standard charset, so the
		// catch below never runs.
		if (this.data != null) {
			try {
				dataStr = new String(this.data, "UTF-8");
			} catch (final UnsupportedEncodingException ignore) {}
		}
		return dataStr;
	}
}
