package net.soltebex.android.registry.layout;

import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Layout plugin descriptor
 * 
 */
public interface IPageLayoutDescriptor extends IPluginDescriptor<IPageLayout> {

}
