/*
 * Describes the ad layout registered as "side"; version, aliases and group come from
 * AdLayoutDescriptor.
 */
package net.soltebex.android.registry.layout;

import net.soltebex.android.layout.IAdLayout;
import net.soltebex.android.layout.SideAdLayout;

public class SideAdLayoutDescriptor extends AdLayoutDescriptor {

	@Override
	public String getName() {
		return "side";
	}

	/**
	 * Returns a new SideAdLayout per call.
	 */
	@Override
	public IAdLayout getPlugin() {
		return new SideAdLayout();
	}

	@Override
	public Class<? extends IAdLayout> getPluginClass() {
		return SideAdLayout.class;
	}

}
