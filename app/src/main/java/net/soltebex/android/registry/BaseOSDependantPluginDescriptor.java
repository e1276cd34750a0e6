/*
 * Descriptor that finds its implementation class by a built name and creates instances of it. The
 * constructor joins a prefix, the subclass's getMinAndroidVersion value and a suffix, then loads
 * that class. getPlugin creates instances through the no-arg constructor, and by default reuses
 * one cached instance.
 */
package net.soltebex.android.registry;

/**
 * Base OS-dependant plugin descriptor
 * 
 */
public abstract class BaseOSDependantPluginDescriptor<T> implements IOSDependantPluginDescriptor<T> {
    private final Class<? extends T> coImplClass;
    
    private boolean cbCacheEnabled;
    
    private T coImplCache;
    
    /**
     * Create plugin descriptor
     */    
    protected BaseOSDependantPluginDescriptor(String pSPrefix, String pSSuffix) {
        this(pSPrefix, pSSuffix, true);
    }
    
    /**
     * Create plugin descriptor
     */    
    @SuppressWarnings("unchecked")
    protected BaseOSDependantPluginDescriptor(String pSPrefix, String pSSuffix, boolean pbEnableCache) {
        Class<? extends T> loImplClass = null;
        try {
            // getMinAndroidVersion is called during superclass construction, so it must not depend
            // on subclass fields. For example, prefix "p.X", version 11 and suffix "Impl" load
            // "p.X11Impl".
            loImplClass = (Class<? extends T>)Class.forName(pSPrefix + getMinAndroidVersion() + pSSuffix);
        }
        catch (Exception e) {
            // No implementation for this version
        }
        finally {
            // Assigned in finally so the final field is set on both paths; it stays null when no
            // class was found.
            coImplClass = loImplClass;
            cbCacheEnabled = pbEnableCache;
        }
    }
    
    /* (non-Javadoc)
     * @see net.soltebex.android.registry.IOSDependantPluginDescriptor#getPlugin()
     */
    @Override
    public T getPlugin() {
        // A null class or a failed constructor raises an exception that is caught here, so the
        // result is null.
        T loInstance = null;
        try {
            if (cbCacheEnabled) {
                if (coImplCache == null) {
                    // Only a successful instance is cached; after a failure the cache stays null
                    // and the next call tries again.
                    coImplCache = coImplClass.newInstance();
                }
                loInstance = coImplCache;
            }
            else {
                // Without the cache, each call returns a new instance.
                loInstance = coImplClass.newInstance();
            }
        }
        catch (Exception e) {
            // Plugin cannot be instantiated
        }
        return loInstance;
    }
    
    /* (non-Javadoc)
     * @see net.soltebex.android.registry.IOSDependantPluginDescriptor#getPluginClass()
     */
    @Override
    public Class<? extends T> getPluginClass() {
        return coImplClass;
    }
    
    /* (non-Javadoc)
     * @see net.soltebex.android.util.plugin.IPluginDescriptor#getVersion()
     */
    @Override
    public String getVersion() {
        // Default version value
        return "1.0.0";
    }
    
    /* (non-Javadoc)
     * @see net.soltebex.android.util.plugin.IPluginDescriptor#getAliases()
     */
    @Override
    public String[] getAliases() {
        // Default aliases
        return new String[0];
    }
}
