/*
 * Binds the plugin descriptor contract to ad layouts and adds no members.
 */
package net.soltebex.android.registry.layout;

import net.soltebex.android.layout.IAdLayout;
import net.soltebex.android.util.plugin.IPluginDescriptor;

public interface IAdLayoutDescriptor extends IPluginDescriptor<IAdLayout> {

}
