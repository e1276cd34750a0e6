/*
 * Serves an HTTP resource's data from a local file, with the URL and timestamps kept by the base
 * class. Each read opens and closes the file itself, and an I/O error yields null instead of an
 * exception.
 */
package net.soltebex.android.dao.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

/**
 * HTTP resource backed by a local file.
 */
public class HTTPLocalFile extends HTTPResource {
	private final File localFile;
	
	public HTTPLocalFile(final URL url, final File localFile, final long lastModifiedTimestamp, final long expirationTimestamp, final long replyTimestamp, final boolean expired) {
		super(url, lastModifiedTimestamp, expirationTimestamp, replyTimestamp, expired);
		this.localFile = localFile;
	}
	
	public File getLocalFile() {
		return this.localFile;
	}
	
	@Override
	public boolean consume() {
		// No stream stays open between reads, so there is nothing to release.
		return true;
	}
	
	@Override
	public byte[] getDataAsByteArray() {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(this.localFile);
			// The buffer is sized once from the file length, so a 3-byte file gives a 3-byte array
			// that the loop below fills.
			byte[] data = new byte[(int) this.localFile.length()];
			int offset = 0;
			int remaining = data.length;
			int nbRead;
			// Stop once the buffer is full, a zero-length read would never return -1
			while ((remaining > 0) && ((nbRead = inputStream.read(data, offset, remaining)) != -1)) {
				offset += nbRead;
				remaining -= nbRead;
			}
			return data;
		} catch (final IOException ignore) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {}
			}
		}
	}
	
	@Override
	public String getDataAsString() {
		FileReader inputStream = null;
		try {
			// FileReader decodes with the platform default charset, not the UTF-8 used by the
			// connection-backed resources.
			inputStream = new FileReader(this.localFile);
			StringBuilder data = new StringBuilder();
			char[] buffer = new char[8192];
			int nbRead;
			while ((nbRead = inputStream.read(buffer)) != -1) {
				data.append(buffer, 0, nbRead);
			}
			return data.toString();
		} catch (final IOException ignore) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {}
			}
		}
	}
}
