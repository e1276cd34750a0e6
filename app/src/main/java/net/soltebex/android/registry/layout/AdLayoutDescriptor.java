/*
 * Shared defaults for ad layout descriptors: version "1.0.0", no aliases, and the
 * IAdLayoutDescriptor name as the group.
 */
package net.soltebex.android.registry.layout;

public abstract class AdLayoutDescriptor implements IAdLayoutDescriptor {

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
		return IAdLayoutDescriptor.class.getName();
	}

}
