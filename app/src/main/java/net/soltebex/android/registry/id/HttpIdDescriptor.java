/*
 * Describes the identifier plugin registered as "http", inheriting version, aliases and group from
 * IdDescriptor.
 */
package net.soltebex.android.registry.id;

import net.soltebex.android.entities.id.HttpIdentifier;
import net.soltebex.android.entities.id.IIdentifier;

/**
 * Http Id Plugin descriptor
 * 
 */
public class HttpIdDescriptor extends IdDescriptor {

	@Override
	public String getName() {
		return "http";
	}

	/**
	 * Creates a new HttpIdentifier per call.
	 */
	@Override
	public IIdentifier getPlugin() {
		return new HttpIdentifier();
	}

	@Override
	public Class<? extends IIdentifier> getPluginClass() {
		return HttpIdentifier.class;
	}

}
