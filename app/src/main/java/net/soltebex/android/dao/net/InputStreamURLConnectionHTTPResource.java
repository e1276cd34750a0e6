package net.soltebex.android.dao.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

/**
 * HTTP resource backed by a {@link HttpURLConnection} associated to an {@link InputStream}.
 */
public class InputStreamURLConnectionHTTPResource extends ConnectionHTTPResource {
	/**
	 * Data cached from a previous getDataAsByteArray() request.
	 */
	private byte[] cachedData;
	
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
	public InputStreamURLConnectionHTTPResource(final HttpURLConnection connection, final long lastModifiedTimestamp, final long expirationTimestamp, final long replyTimestamp, final boolean expired) {
		super(connection, lastModifiedTimestamp, expirationTimestamp, replyTimestamp, expired);
	}
	
	@Override
	public boolean consume() {
		// Returns false when the body read fails or an error stream exists. The connection is
		// released in every case, so a later call finds it null and returns true without doing
		// anything.
		boolean success = true;
		if (this.connection != null) {
			// The body is skipped when the connection was not set up for input.
			if (this.connection.getDoInput()) {
				// Read all the remaining data
				InputStream inputStream = null;
				try {
					inputStream = new BufferedInputStream(this.connection.getInputStream(), 8192);
					byte[] tempBuffer = new byte[8192];
					// Bytes are discarded and never stored in cachedData. After consume,
					// getDataAsByteArray returns null unless it ran before.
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
				InputStream inputStream = null;
				try {
					inputStream = new BufferedInputStream(errorStream, 4096);
					// Read all the data from the input stream
					byte[] tempBuffer = new byte[1024];
					while (inputStream.read(tempBuffer) != -1) {}
				} catch (IOException ignore) {
				} finally {
					try {
						inputStream.close();
					} catch (IOException ignore) {}
				}
				success = false;
			}
			
			// Release the associated HTTP connection
			this.connection.disconnect();
			// A null connection marks the resource as used up, both for consume and for the data
			// getters.
			this.connection = null;
		}
		return success;
	}
	
	@Override
	public byte[] getDataAsByteArray() throws IOException {
		byte[] resultData;
		// Later calls return the cached bytes. These are null after a failed or empty read, or
		// after consume.
		if (this.connection == null) {
			resultData = this.cachedData;
		} else {
			byte[] readData = null;
			IOException ioException = null;
			// Read the data from the associated HTTP connection
			if (this.connection.getDoInput()) {
				InputStream inputStream = null;
				try {
					inputStream = new BufferedInputStream(this.connection.getInputStream(), 8192);
					byte[] decodedData = null;
					int totalNbRead = 0;
					int nbRead = 0;
					byte[] tempBuffer = new byte[8192];
					// Each chunk reallocates the array to the exact total and copies the old
					// bytes. For example, reads of 8192 and then 100 bytes give arrays of 8192 and
					// then 8292. An empty body leaves the result null, not an empty array.
					while ((nbRead = inputStream.read(tempBuffer)) != -1) {
						byte[] oldDecodedData = decodedData;
						decodedData = new byte[totalNbRead + nbRead];
						if (oldDecodedData != null) {
							System.arraycopy(oldDecodedData, 0, decodedData, 0, totalNbRead);
						}
						System.arraycopy(tempBuffer, 0, decodedData, totalNbRead, nbRead);
						totalNbRead += nbRead;
					}
					readData = decodedData;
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
				InputStream inputStream = null; 
				try {
					inputStream = new BufferedInputStream(errorStream, 4096);
					// Read all the data from the input stream
					byte[] tempBuffer = new byte[1024];
					while (inputStream.read(tempBuffer) != -1) {}
				} catch (IOException e) {
					if (ioException == null) {
						ioException = e;
					}
				} finally {
					try {
						inputStream.close();
					} catch (IOException ignore) {}
				}
			}
			
			// Release the associated HTTP connection
			this.connection.disconnect();
			this.connection = null;
			
			// Cache the associated data
			this.cachedData = readData;
			
			// Draining, release and caching all happen before the stored exception is thrown. A
			// failed call therefore still frees the connection, and later calls return the cache
			// (null after a body read failure) without throwing.
			if (ioException != null) {
				throw ioException;
			}
			resultData = readData;
		}
		return resultData;
	}
	
	@Override
	public String getDataAsString() throws IOException {
		String dataStr = null;
		// Goes through getDataAsByteArray, so it uses up the connection and shares that cache. An
		// empty body gives null, not an empty string.
		byte[] data = getDataAsByteArray();
		if (data != null) {
			try {
				dataStr = new String(data, "UTF-8");
			} catch (final UnsupportedEncodingException ignore) {}
		}
		return dataStr;
	}
}
