package net.soltebex.android.dao.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * HTTP resource backed by a {@link HttpURLConnection} associated to an {@link Reader}.
 */
public class ReaderURLConnectionHTTPResource extends ConnectionHTTPResource {
	/**
	 * Data cached from a previous getDataAsString() request.
	 */
	private String cachedData;
	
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
	public ReaderURLConnectionHTTPResource(final HttpURLConnection connection, final long lastModifiedTimestamp, final long expirationTimestamp, final long replyTimestamp, final boolean expired) {
		super(connection, lastModifiedTimestamp, expirationTimestamp, replyTimestamp, expired);
	}
	
	@Override
	public boolean consume() {
		// Returns false when the body read fails or an error stream exists. The connection is
		// released in every case, so later calls return true without doing anything.
		boolean success = true;
		if (this.connection != null) {
			if (this.connection.getDoInput()) {
				// Read all the remaining data
				Reader inputStream = null;
				try {
					// The body is decoded as UTF-8 whatever charset the response declares.
					inputStream = new InputStreamReader(new BufferedInputStream(this.connection.getInputStream(), 4096), "UTF-8");
					char[] tempBuffer = new char[4096];
					// Characters are discarded and never stored in cachedData, so getDataAsString
					// after consume returns null unless it ran before.
					while (inputStream.read(tempBuffer) != -1) {}
				} catch (IOException ignore) {
					success = false;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ignore) {}
					}
				}
			}
			
			// Drain the error stream; its presence marks the consumption as failed
			InputStream errorStream;
			if ((errorStream = this.connection.getErrorStream()) != null) {
				try {
					errorStream = new BufferedInputStream(errorStream, 4096);
					// Read all the data from the input stream
					byte[] tempBuffer = new byte[1024];
					while (errorStream.read(tempBuffer) != -1) {}
				} catch (IOException ignore) {
				} finally {
					try {
						errorStream.close();
					} catch (IOException ignore) {}
				}
				success = false;
			}
			
			// Release the associated HTTP connection
			this.connection.disconnect();
			// A null connection marks the resource as used up for consume and for both data
			// getters.
			this.connection = null;
		}
		return success;
	}
	
	@Override
	public byte[] getDataAsByteArray() throws IOException {
		byte[] result = null;
		// The bytes are re-encoded from the decoded string, so malformed UTF-8 input comes back
		// with replacement characters instead of the original bytes.
		String data = getDataAsString();
		if (data != null) {
			try {
				result = data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException ignore) {}
		}
		return result;
	}
	
	@Override
	public String getDataAsString() throws IOException {
		String resultData;
		// Later calls return the cached string, which is null after a body read failure or after
		// consume.
		if (this.connection == null) {
			resultData = this.cachedData;
		} else {
			String decodedData = null;
			IOException ioException = null;
			// Read the data from the associated HTTP connection
			if (this.connection.getDoInput()) {
				Reader inputStream = null;
				try {
					inputStream = new InputStreamReader(new BufferedInputStream(this.connection.getInputStream(), 4096), "UTF-8");
					StringBuilder data = new StringBuilder();
					int nbRead = 0;
					char[] tempBuffer = new char[4096];
					while ((nbRead = inputStream.read(tempBuffer)) != -1) {
						data.append(tempBuffer, 0, nbRead);
					}
					// Unlike the byte-based resource, an empty body gives an empty string, not
					// null.
					decodedData = data.toString();
				} catch (IOException e) {
					ioException = e;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ignore) {}
					}
				}
			}
			
			// Drain the error stream
			InputStream errorStream;
			// Drained even after a successful body read. A failure here is reported only if the
			// body read did not fail first.
			if ((errorStream = this.connection.getErrorStream()) != null) { 
				try {
					errorStream = new BufferedInputStream(errorStream, 4096);
					// Read all the data from the input stream
					byte[] tempBuffer = new byte[1024];
					while (errorStream.read(tempBuffer) != -1) {}
				} catch (IOException e) {
					if (ioException == null) {
						ioException = e;
					}
				} finally {
					try {
						errorStream.close();
					} catch (IOException ignore) {}
				}
			}
			
			// Release the associated HTTP connection
			this.connection.disconnect();
			this.connection = null;
			
			// Cache the associated data
			this.cachedData = decodedData;
			
			// Release and caching happen before the throw, so a failed call still frees the
			// connection and later calls return the cache without throwing.
			if (ioException != null) {
				throw ioException;
			}
			resultData = decodedData;
		}
		return resultData;
	}
}
