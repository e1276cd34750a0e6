package net.soltebex.android.registry;

import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * OS-dependant plugin descriptor
 * 
 * <p>
 * A plugin which requires specific OS-dependant behaviours
 * </p>
 * 
 */
public interface IOSDependantPluginDescriptor<T> extends IPluginDescriptor<T> {
	/**
	 * Get OS minimum version
	 */
	int getMinAndroidVersion();
}
