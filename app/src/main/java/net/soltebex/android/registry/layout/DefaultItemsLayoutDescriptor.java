/*
 * Describes the items layout registered as "default"; version, aliases and group come from
 * ItemsLayoutDescriptor.
 */
package net.soltebex.android.registry.layout;

import net.soltebex.android.layout.DefaultItemsLayout;
import net.soltebex.android.layout.IItemsLayout;

/**
 * Default Layout Plugin descriptor
 * 
 */
public class DefaultItemsLayoutDescriptor extends ItemsLayoutDescriptor {

	@Override
	public String getName() {
		return "default";
	}

	/**
	 * Each call builds a new DefaultItemsLayout rather than reusing one.
	 */
	@Override
	public IItemsLayout getPlugin() {
		return new DefaultItemsLayout();
	}

	@Override
	public Class<? extends IItemsLayout> getPluginClass() {
		return DefaultItemsLayout.class;
	}

}
