package net.soltebex.android.dao;

/**
 * Carries the cached response text so that a caller can still use it once the entry has expired.
 */
public class HTTPCacheEntryExpiredException extends Exception {

    private static final long serialVersionUID = 0L;

    private final String cSCachedResponse;

    /**
     * Constructeur
     *
     * @param psCachedResponse
     *            la réponse récupéré depuis le cache
     */
    public HTTPCacheEntryExpiredException(final String psCachedResponse) {
        cSCachedResponse = psCachedResponse;
    }

    /**
     * @return la réponse en cache.
     */
    public String getCachedResponse() {
        return cSCachedResponse;
    }
}
