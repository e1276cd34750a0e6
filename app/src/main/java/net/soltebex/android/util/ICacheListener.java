package net.soltebex.android.util;

import java.util.EventListener;

/**
 * Cache listener for notifying content changes inside the cache.
 * 
 */
public interface ICacheListener extends EventListener {

	/**
	 * Content has changed. The given event indicates entry and delta.
	 * 
	 * @param poEvent the cache event for added/removed/expired entry
	 */
	void contentChanged(CacheEvent poEvent);

}
