/*
 * Describes the identifier plugin registered as "diasite", with version, aliases and group
 * inherited from IdDescriptor.
 */
package net.soltebex.android.registry.id;

import net.soltebex.android.entities.id.DiasiteIdentifier;
import net.soltebex.android.entities.id.IIdentifier;

/**
 * Diasite Id Plugin descriptor
 *
 */
public class DiasiteIdDescriptor extends IdDescriptor {

	@Override
	public String getName() {
		return "diasite";
	}

	/**
	 * Returns a new instance on every call, never a shared one.
	 */
	@Override
	public IIdentifier getPlugin() {
		return new DiasiteIdentifier();
	}

	@Override
	public Class<? extends IIdentifier> getPluginClass() {
		return DiasiteIdentifier.class;
	}

}
