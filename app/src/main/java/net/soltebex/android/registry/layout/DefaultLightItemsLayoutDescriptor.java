/*
 * Describes the items layout registered as "defaultlight", with version, aliases and group
 * inherited from ItemsLayoutDescriptor.
 */
package net.soltebex.android.registry.layout;

import net.soltebex.android.layout.DefaultLightItemsLayout;
import net.soltebex.android.layout.IItemsLayout;

/**
 * Default Light Layout Plugin descriptor
 * 
 */
public class DefaultLightItemsLayoutDescriptor extends ItemsLayoutDescriptor {

	@Override
	public String getName() {
		return "defaultlight";
	}

	/**
	 * Each call builds a new DefaultLightItemsLayout rather than reusing one.
	 */
	@Override
	public IItemsLayout getPlugin() {
		return new DefaultLightItemsLayout();
	}

	@Override
	public Class<? extends IItemsLayout> getPluginClass() {
		return DefaultLightItemsLayout.class;
	}

}
