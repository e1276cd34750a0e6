package net.soltebex.android.util;

import java.util.EventObject;

/**
 * Event that contains caching data.
 */
public class CacheEvent extends EventObject {
    /**
     * UID.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Entry added to the cache.
     */
    public static final int ENTRY_ADDED = 0;

    /**
     * Entry removed from the cache.
     */
    public static final int ENTRY_REMOVED = 1;

    /**
     * Entry expired in the cache.
     */
    public static final int ENTRY_EXPIRED = 2;

    /**
     * Expiration of the element.
     */
    private final long clExpiration;

    /**
     * Object to be put in the cache.
     */
    private final Object coObject;

    /**
     * Key of the object to be put in the cache.
     */
    private final Object coKey;

    /**
     * Entry type (added, removed, expired).
     */
    private final int ciMode;

    /**
     * Creates a cache event for a given element.
     *
     * @param poSource cache source of the event
     * @param poKey cache key
     * @param poObject object to be cached
     * @param plExpiration expiration time of the object
     * @param piMode type of manipulation for the cache
     */
    public CacheEvent(final Object poSource, final Object poKey, final Object poObject, final long plExpiration, final int piMode) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(poSource);

        // Stored as given. Its unit and meaning are set by the caller.
        clExpiration = plExpiration;
        coObject = poObject;
        coKey = poKey;
        // The mode is not checked against the ENTRY_* values.
        ciMode = piMode;
    }

    /**
     * Returns the mode of manipulation.
     *
     * @return mode manipulation for the cache
     */
    public int getOperation() {
        return ciMode;
    }

    /**
     * Returns the object in the cache.
     *
     * @return object in the cache
     */
    public Object getObject() {
        return coObject;
    }

    /**
     * Returns the key in the cache.
     *
     * @return key in the cache
     */
    public Object getKey() {
        return coKey;
    }

    /**
     * Returns the expiration of the element.
     *
     * @return expiration time
     */
    public long getExpiration() {
        return clExpiration;
    }
}
