package net.soltebex.android.registry.layout;

import net.soltebex.android.layout.IItemsLayout;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Layout plugin descriptor
 * 
 */
public interface IItemsLayoutDescriptor extends IPluginDescriptor<IItemsLayout> {

}
