/*
 * Describes the identifier plugin registered as "mobileroot", inheriting version, aliases and
 * group from IdDescriptor.
 */
package net.soltebex.android.registry.id;

import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.entities.id.MobileRootIdentifier;

/**
 * Mobile Root Id Plugin descriptor
 * 
 */
public class MobileRootIdDescriptor extends IdDescriptor {

	@Override
	public String getName() {
		return "mobileroot";
	}

	/**
	 * Returns a new MobileRootIdentifier on every call.
	 */
	@Override
	public IIdentifier getPlugin() {
		return new MobileRootIdentifier();
	}

	@Override
	public Class<? extends IIdentifier> getPluginClass() {
		return MobileRootIdentifier.class;
	}

}
