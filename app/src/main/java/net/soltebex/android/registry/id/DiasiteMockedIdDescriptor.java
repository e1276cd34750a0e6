/*
 * Describes the identifier plugin registered as "diasitemocked"; version, aliases and group come
 * from IdDescriptor.
 */
package net.soltebex.android.registry.id;

import net.soltebex.android.entities.id.DiasiteMockedIdentifier;
import net.soltebex.android.entities.id.IIdentifier;

public class DiasiteMockedIdDescriptor extends IdDescriptor {

	@Override
	public String getName() {
		return "diasitemocked";
	}

	/**
	 * Builds a fresh DiasiteMockedIdentifier on each call.
	 */
	@Override
	public IIdentifier getPlugin() {
		return new DiasiteMockedIdentifier();
	}

	@Override
	public Class<? extends IIdentifier> getPluginClass() {
		return DiasiteMockedIdentifier.class;
	}

}
