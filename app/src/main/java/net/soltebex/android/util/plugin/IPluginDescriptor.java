package net.soltebex.android.util.plugin;

/**
 * Describes a plugin.
 * 
 * A Plugin is an implementation for the IPluginDescriptor.
 * 
 * @param <T> type of the plugin
 * 
 * @see net.soltebex.android.util.plugin.DefaultRegistry
 */
public interface IPluginDescriptor<T> {

    /**
     * Get the name of the plugin descriptor.
     * 
     * @return the name of the plugin descriptor
     */
    public String getName();

    /**
     * Get the aliases of the plugin descriptor.
     * 
     * @return the aliases of the plugin descriptor.
     */
    public String[] getAliases();

    /**
     * Get the version of the plugin descriptor.
     * 
     * @return the version of the plugin descriptor.
     */
    public String getVersion();

    /**
     * Get the group of the plugin descriptor.
     * 
     * @return the group of the plugin descriptor.
     */
    public String getGroup();

    /**
     * Get the plugin class of the plugin descriptor.
     * 
     * @return the plugin class of the plugin descriptor.
     */
    public Class<? extends T> getPluginClass();

    /**
     * Get the plugin of the plugin descriptor.
     * 
     * @return the plugin of the plugin descriptor.
     */
    public T getPlugin();

}
