/*
 * Describes the identifier plugin registered as "diasite-resource", inheriting version, aliases
 * and group from IdDescriptor.
 */
package net.soltebex.android.registry.id;

import net.soltebex.android.entities.id.DiasiteResourceIdentifier;
import net.soltebex.android.entities.id.IIdentifier;

public class DiasiteResourceIdDescriptor extends IdDescriptor {

	@Override
	public String getName() {
		return "diasite-resource";
	}

	@Override
	public IIdentifier getPlugin() {
		return new DiasiteResourceIdentifier();
	}

	/**
	 * Names the same class that getPlugin instantiates, so the reported type and the built
	 * instance stay in step.
	 */
	@Override
	public Class<? extends IIdentifier> getPluginClass() {
		return DiasiteResourceIdentifier.class;
	}

}
