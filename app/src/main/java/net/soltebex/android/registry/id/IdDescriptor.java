/*
 * Gives every identifier descriptor the fixed version "1.0.0", no aliases, and the IIdDescriptor
 * interface name as its group.
 */
package net.soltebex.android.registry.id;

/**
 * Id Plugin descriptor
 * 
 */
public abstract class IdDescriptor implements IIdDescriptor {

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
		return IIdDescriptor.class.getName();
	}

}
