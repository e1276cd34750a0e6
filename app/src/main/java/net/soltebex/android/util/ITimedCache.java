package net.soltebex.android.util;

import java.util.Date;

/**
 * Simple standard cache interface for a Key / Value store with expiring entries.
 * 
 */
public interface ITimedCache<K, V> extends ICache<K, V> {

	/**
	 * Adds the given object to the cache and associates it with the specified key. Always returns <code>true</code> as we assume
	 * there's no size limit. TODO: define behavior on real storage failure.
	 * 
	 * @param poKey 			A "key" is a unique {@link java.lang.String}, {@link java.lang.Object} to identify the object to be cached
	 * @param poObject			The data to be cached
	 * @param plExpiration		The expiration time in milliseconds, negative for no expiration
	 * @return	<code>true</code> if request was successful, <code>false</code> if not.
	 */
	boolean add(K poKey, V poObject, long plExpiration);

	/**
	 * Adds the given object to the cache and associates it with the specified key. Always returns <code>true</code> as we assume
	 * there's no size limit. TODO: define behavior on real storage failure.
	 * 
	 * @param poKey 			A "key" is a unique {@link java.lang.String}, {@link java.lang.Object} to identify the object to be cached
	 * @param poObject			The data to be cached
	 * @param poExpiration		The expiration date, <code>null</code> for no expiration
	 * @return	<code>true</code> if request was successful, <code>false</code> if not.
	 */
	boolean add(K poKey, V poObject, Date poExpiration);

}
