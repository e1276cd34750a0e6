/*
 * Shared defaults for dynamic identifier filter descriptors; subclasses supply the name and the
 * plugin.
 */
package net.soltebex.android.registry.id;

public abstract class DynamicIdentifierFilterDescriptor implements IDynamicIdentifierFilterDescriptor {

	@Override
	public String getVersion() {
		return "1.0.0";
	}

	@Override
	public String[] getAliases() {
		return new String[] {};
	}

	/**
	 * All subclasses share one group, the interface's fully qualified name.
	 */
	@Override
	public String getGroup() {
		return IDynamicIdentifierFilterDescriptor.class.getName();
	}

}
