/*
 * Describes the items layout registered as "root", inheriting version, aliases and group from
 * ItemsLayoutDescriptor.
 */
package net.soltebex.android.registry.layout;

import net.soltebex.android.layout.IItemsLayout;
import net.soltebex.android.layout.RootItemsLayout;

/**
 * Root Layout Plugin descriptor
 * 
 */
public class RootItemsLayoutDescriptor extends ItemsLayoutDescriptor {

	@Override
	public String getName() {
		return "root";
	}

	/**
	 * Each call builds a new RootItemsLayout.
	 */
	@Override
	public IItemsLayout getPlugin() {
		return new RootItemsLayout();
	}

	@Override
	public Class<? extends IItemsLayout> getPluginClass() {
		return RootItemsLayout.class;
	}

}
