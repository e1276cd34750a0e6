/*
 * Describes the identifier plugin registered as "internal", inheriting version, aliases and group
 * from IdDescriptor.
 */
package net.soltebex.android.registry.id;

import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.entities.id.InternalIdentifier;

/**
 * Internal Id Plugin descriptor
 * 
 */
public class InternalIdDescriptor extends IdDescriptor {

	@Override
	public String getName() {
		return "internal";
	}

	/**
	 * Each call returns a separate InternalIdentifier instance.
	 */
	@Override
	public IIdentifier getPlugin() {
		return new InternalIdentifier();
	}

	@Override
	public Class<? extends IIdentifier> getPluginClass() {
		return InternalIdentifier.class;
	}

}
