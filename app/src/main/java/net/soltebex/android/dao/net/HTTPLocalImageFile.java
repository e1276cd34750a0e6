/*
 * Adds an image width and height to a file-backed resource. They are stored as given and only
 * returned, while the file data is read by the parent class.
 */
package net.soltebex.android.dao.net;

import java.io.File;
import java.net.URL;

/**
 * HTTP resource backed by a local image file.
 */
public class HTTPLocalImageFile extends HTTPLocalFile {
	private final int width;
	
	private final int height;
	
	public HTTPLocalImageFile(final URL url, final File localFile, final int width, final int height, final long lastModifiedTimestamp, final long expirationTimestamp, final long replyTimestamp, final boolean expired) {
		super(url, localFile, lastModifiedTimestamp, expirationTimestamp, replyTimestamp, expired);
		this.width = width;
		this.height = height;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
}
