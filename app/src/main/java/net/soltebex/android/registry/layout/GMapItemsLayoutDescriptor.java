/*
 * Describes the items layout registered as "maplistitem", inheriting version, aliases and group
 * from ItemsLayoutDescriptor.
 */
package net.soltebex.android.registry.layout;

import net.soltebex.android.layout.GMapItemsLayout;
import net.soltebex.android.layout.IItemsLayout;

/**
 * GMap List Item Layout Plugin descriptor
 * 
 */
public class GMapItemsLayoutDescriptor extends ItemsLayoutDescriptor {

	@Override
	public String getName() {
		return "maplistitem";
	}

	/**
	 * Each call builds a new GMapItemsLayout rather than reusing one.
	 */
	@Override
	public IItemsLayout getPlugin() {
		return new GMapItemsLayout();
	}

	@Override
	public Class<? extends IItemsLayout> getPluginClass() {
		return GMapItemsLayout.class;
	}

}
