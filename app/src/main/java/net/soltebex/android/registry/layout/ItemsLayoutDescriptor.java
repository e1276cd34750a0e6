/*
 * Shared defaults for items layout descriptors: version "1.0.0", an empty alias array, and the
 * IItemsLayoutDescriptor name as the group.
 */
package net.soltebex.android.registry.layout;

/**
 * Layout plugin descriptor
 * 
 */
public abstract class ItemsLayoutDescriptor implements IItemsLayoutDescriptor {

	@Override
	public String getVersion() {
		return "1.0.0";
	}

	@Override
	public String[] getAliases() {
		return new String[] {};
	}

	@Override
	public String getGroup() {
		return IItemsLayoutDescriptor.class.getName();
	}

}
