package net.soltebex.android.util;

/**
 * Simple standard cache interface for a Key / Value store.
 * 
 */
public interface ICache<K, V> {

	/**
	 * Adds the given object to the cache and associates it with the specified key. Always returns <code>true</code> as we assume
	 * there's no size limit. TODO: define behavior on real storage failure.
	 * 
	 * @param poKey 	A "key" is a unique {@link java.lang.String}, {@link java.lang.Object} to identify the object to be cached
	 * @param poObject	The data to be cached
	 * @return	<code>true</code> if request was successful, <code>false</code> if not.
	 */
	boolean add(K poKey, V poObject);

	/**
	 * Clean the entire cache.
	 */
	void clear();

	/**
	 * Retrieves the data that matches the given key.
	 * 
	 * @param pKey the key associated with the data
	 * @return the object associated with the key
	 */
	V get(K pKey);

	/**
	 * Returns the number of currently cached items.
	 * 
	 * @return cached items count
	 */
	int getCachedCount();
	
	
	/**
	 * Tells whether the entry is valid (exists and not expired).
	 * 
	 * @param poKey the cache key to check for validity
	 * @return <code>true</code> if content is still valid, <code>false</code> otherwise
	 */
	boolean isValid(K poKey);

	/**
	 * Deletes the given entry.
	 * 
	 * @param poKey the cache key to remove
	 */
	void remove(K poKey);

}
