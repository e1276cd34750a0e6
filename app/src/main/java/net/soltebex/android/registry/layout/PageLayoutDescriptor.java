/*
 * Shared defaults for page layout descriptors: version "1.0.0", an empty alias array, and the
 * IPageLayoutDescriptor name as the group.
 */
package net.soltebex.android.registry.layout;

/**
 * Page layout plugin descriptor
 * 
 */
public abstract class PageLayoutDescriptor implements IPageLayoutDescriptor {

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
		return IPageLayoutDescriptor.class.getName();
	}

}
