/*
 * Describes the items layout registered as "formitem", inheriting version, aliases and group from
 * ItemsLayoutDescriptor.
 */
package net.soltebex.android.registry.layout;

import net.soltebex.android.layout.FormItemsLayout;
import net.soltebex.android.layout.IItemsLayout;

/**
 * Form Layout Plugin descriptor
 * 
 */
public class FormItemsLayoutDescriptor extends ItemsLayoutDescriptor {

	@Override
	public String getName() {
		return "formitem";
	}

	/**
	 * Builds a new FormItemsLayout on each call.
	 */
	@Override
	public IItemsLayout getPlugin() {
		return new FormItemsLayout();
	}

	@Override
	public Class<? extends IItemsLayout> getPluginClass() {
		return FormItemsLayout.class;
	}

}
