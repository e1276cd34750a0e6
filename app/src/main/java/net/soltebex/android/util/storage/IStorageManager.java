/*
 * Contract for locating the cache root and a standard public directory.
 */
package net.soltebex.android.util.storage;

import java.io.File;

public interface IStorageManager {
	File getCacheRoot();
	File getStorageRoot(EStandardStorageDir pEType);
}
