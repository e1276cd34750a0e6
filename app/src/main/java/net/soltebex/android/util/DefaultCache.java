package net.soltebex.android.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Very simple thread-safe default cache implementation.
 * <p>
 * We rely on LinkedHashMap for maintaining the order. Use a limit to reduce your memory usage for large amount of cached content.
 * Entries may have an expiration time. Whenever the cache size is exceeded, expired entries are purged and, if still needed, the
 * oldest entry is discarded. A limit size of <code>-1</code> disables cache size control.
 * </p>
 * 
 */
public class DefaultCache<K, V> implements ITimedCache<K, V> {

	/**
	 * Holds a cached value and its expiration as absolute epoch milliseconds. -1 means the entry
	 * never expires; the add methods turn any negative input into -1.
	 */
	protected static class CacheEntry<V> {

		public final V coObject;
		public final long clExpiration;

		public CacheEntry(final V poObject, final long plExpiration) {
			super();

			coObject = poObject;
			clExpiration = plExpiration;
		}
	}

	final int ciMaxSize;
	protected final Map<K, CacheEntry<V>> coCache;

	volatile List<ICacheListener> coListeners;

	/**
	 * Cache instantiation with no max size limitation.
	 */
	public DefaultCache() {
		this(-1);
	}

	/**
	 * @param piMaxSize maximum size of this cache
	 */
	public DefaultCache(int piMaxSize) {
		// Any negative limit becomes -1, which turns size control off. A limit of 0 still applies,
		// so each new entry is evicted by its own put.
		if (piMaxSize < 0) {
			ciMaxSize = -1;
		} else {
			ciMaxSize = piMaxSize;
		}

		// This is an overridable call made from the constructor, so a subclass override runs
		// before that subclass's own fields are initialized.
		coCache = getCacheImpl();
	}

	/**
	 * The list is created on first use. A null list means "no listeners", and every method checks
	 * for null to skip building events.
	 */
	public synchronized void addCacheListener(ICacheListener poListener) {
		final List<ICacheListener> loListeners = coListeners == null ? new ArrayList<ICacheListener>() : new ArrayList<ICacheListener>(coListeners);
		loListeners.add(poListener);
		coListeners = loListeners;
	}

	public synchronized void removeCacheListener(ICacheListener poListener) {
		if (coListeners != null) {
			final List<ICacheListener> loListeners = new ArrayList<ICacheListener>(coListeners);
			loListeners.remove(poListener);
			// Setting the list back to null restores the event-free fast paths.
			coListeners = loListeners.isEmpty() ? null : loListeners;
		}
	}

	/**
	 * Returns the actual cache used. Internal override point.
	 * <p>
	 * The default implementation relies on a {@link LinkedHashMap} for maintaining the order. Subclasses that need to use another Map
	 * implementation should override this method to return the proper Map instance.
	 * </p>
	 * 
	 * @return the actual cache implementation
	 */
	protected Map<K, CacheEntry<V>> getCacheImpl() {
		// LinkedHashMap calls removeEldestEntry after each put that inserts a new key. The map
		// keeps insertion order, so "eldest" is the first key inserted. Putting an existing key
		// again does not move it.
		return Collections.<K, CacheEntry<V>> synchronizedMap(new LinkedHashMap<K, CacheEntry<V>>() {
			private static final long serialVersionUID = 0L;

			@Override
			protected synchronized boolean removeEldestEntry(Map.Entry<K, CacheEntry<V>> poEldest) {
				// A put adds at most one entry, so the size is at most one over the limit. With a
				// limit of 3, the 4th put first purges expired entries. Only if none expired is
				// the eldest dropped, so the eldest is still in the map when it is removed.
				if (ciMaxSize != -1 && this.size() > ciMaxSize) {
					long llNow = System.currentTimeMillis();
					if (coListeners == null) {
						// no listeners, no need to fire events
						Iterator<CacheEntry<V>> loIt = this.values().iterator();
						while (loIt.hasNext()) {
							CacheEntry<V> loEntry = loIt.next();
							// An entry counts as expired at exactly its expiration instant, the
							// same rule get and isValid use.
							if (loEntry.clExpiration != -1 && loEntry.clExpiration <= llNow) {
								loIt.remove();
							}
						}

						// Still too big? Let's remove the oldest entry
						if (this.size() > ciMaxSize) {
							super.remove(poEldest.getKey());
						}

						// Returns false because any removal has already been done. Returning true
						// would make the map remove the eldest a second time.
						return false;
					}

					// this implementation purge the cache if possible and removes the eldest entry on remain
					Iterator<Map.Entry<K, CacheEntry<V>>> loIt = this.entrySet().iterator();		
					while (loIt.hasNext()) {
						Map.Entry<K, CacheEntry<V>> loEntry = loIt.next();
						CacheEntry<V> loCacheEntry = loEntry.getValue();							
						if (loCacheEntry.clExpiration != -1 && loCacheEntry.clExpiration <= llNow) {
							// remove and notify event
							loIt.remove();
							// Listeners are called from inside put, after the entry has left the
							// map.
							fireExpiredEvent(loEntry.getKey(), loCacheEntry);
						}
					}

					// Still too big? Let's remove the oldest entry
					if (this.size() > ciMaxSize) {
						// Evicting for size is reported as an expiration, just like a time-based
						// purge.
						super.remove(poEldest.getKey());

						// notify event
						fireExpiredEvent(poEldest.getKey(), poEldest.getValue());
					}

					// removal is handled above, never let the map remove the eldest itself
					return false;
				}

				return false;
			}
		});
	}

	@Override
	public boolean add(K poKey, V poObject, Date poExpiration) {
		// A null Date means no expiration; otherwise the Date's epoch milliseconds are used.
		return add(poKey, poObject, poExpiration == null ? -1 : poExpiration.getTime());
	}

	@Override
	public boolean add(K poKey, V poObject, long plExpiration) {
		// Always returns true. Putting an existing key replaces its value and fires an added
		// event, with no removal event for the old value.
		if (coListeners == null) {
			// quickest way, no need to fire events
			coCache.put(poKey, new CacheEntry<V>(poObject, plExpiration < 0 ? -1 : plExpiration));
		} else {
			final CacheEntry<V> loEntry = new CacheEntry<V>(poObject, plExpiration >= 0 ? plExpiration : -1);
			coCache.put(poKey, loEntry);

			// This fires after put, so expiration events for entries evicted by this put arrive
			// before the added event.
			fireAddedEvent(poKey, loEntry);
		}

		return true;
	}

	@Override
	public boolean add(K poKey, V poObject) {
		return add(poKey, poObject, null);
	}

	@Override
	public void clear() {
		if (coListeners == null) {
			// quickest way, no need to fire events
			coCache.clear();
		} else {
			synchronized (coCache) {
			// notify deletion events
			Iterator<Map.Entry<K, CacheEntry<V>>> loIt = coCache.entrySet().iterator();
			// Entries are removed one at a time so that each one produces its own removed event
			// after it is gone.
			while (loIt.hasNext()) {
				Map.Entry<K, CacheEntry<V>> loEntry = loIt.next();
				loIt.remove();

				// An event per removed entry
				fireRemovedEvent(loEntry.getKey(), loEntry.getValue());
			}
			}
		}
	}

	@Override
	public V get(K poKey) {
		final CacheEntry<V> loEntry = coCache.get(poKey);
		if (loEntry == null) {
			return null;
		}

		// check entry validity
		if (loEntry.clExpiration != -1 && System.currentTimeMillis() >= loEntry.clExpiration) {
			// Expired entries are dropped lazily, on read.
			synchronized (coCache) {
				if (coCache.get(poKey) == loEntry) {
					if (coListeners == null) {
						// quickest way, no need to fire events
						coCache.remove(poKey);
					} else {
						// notify expiration event
						fireExpiredEvent(poKey, coCache.remove(poKey));
					}
				}
			}

			return null;
		}

		return loEntry.coObject;
	}

	@Override
	public boolean isValid(K poKey) {
		final CacheEntry<V> loEntry = coCache.get(poKey);
		// Unlike get, this check never removes an expired entry.
		return loEntry != null && (loEntry.clExpiration == -1 || System.currentTimeMillis() < loEntry.clExpiration);
	}

	@Override
	public void remove(K poKey) {
		if (coListeners == null) {
			// quickest way, no need to fire events
			coCache.remove(poKey);
		} else {
			// notify event
			fireRemovedEvent(poKey, coCache.remove(poKey));
		}
	}

	@Override
	public int getCachedCount() {
		// The count includes expired entries not yet purged by get or by size control.
		return coCache.size();
	}

	/**
	 * Dispatches an expiration event to all listeners.
	 * 
	 * @param poKey the id of the expired entry
	 * @param poEntry the expired entry
	 */
	protected final void fireExpiredEvent(Object poKey, CacheEntry<V> poEntry) {
		final List<ICacheListener> loListeners = coListeners;
		if (loListeners == null) {
			return;
		}
		final CacheEvent loEvent = new CacheEvent(this, poKey, poEntry.coObject, poEntry.clExpiration, CacheEvent.ENTRY_EXPIRED);

		// Listeners are notified from last registered to first.
		for (int liIndex = loListeners.size(); liIndex-- > 0;) {
			loListeners.get(liIndex).contentChanged(loEvent);
		}
	}

	/**
	 * Dispatches a removed event to all listeners. It ensures that entry has been actually removed by checking the provided entry.
	 * 
	 * @param poKey the id of the removed entry
	 * @param poEntry the removed entry
	 */
	protected final void fireRemovedEvent(Object poKey, CacheEntry<V> poEntry) {
		// remove of an absent key yields null, and no event is fired for it.
		if (poEntry == null) {
			// nothing deleted
			return;
		}

		final List<ICacheListener> loListeners = coListeners;
		if (loListeners == null) {
			return;
		}
		final CacheEvent loEvent = new CacheEvent(this, poKey, poEntry.coObject, poEntry.clExpiration, CacheEvent.ENTRY_REMOVED);

		for (int liIndex = loListeners.size(); liIndex-- > 0;) {
			loListeners.get(liIndex).contentChanged(loEvent);
		}
	}

	/**
	 * Dispatches a new added event to all listeners.
	 * 
	 * @param poKey the id of the a entry
	 * @param poEntry the added entry
	 */
	protected final void fireAddedEvent(Object poKey, CacheEntry<V> poEntry) {
		final List<ICacheListener> loListeners = coListeners;
		if (loListeners == null) {
			return;
		}
		final CacheEvent loEvent = new CacheEvent(this, poKey, poEntry.coObject, poEntry.clExpiration, CacheEvent.ENTRY_ADDED);

		for (int liIndex = loListeners.size(); liIndex-- > 0;) {
			loListeners.get(liIndex).contentChanged(loEvent);
		}
	}

}
