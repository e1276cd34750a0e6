package net.soltebex.android.registry.id;

import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Id plugin descriptor
 * 
 */
public interface IIdDescriptor extends IPluginDescriptor<IIdentifier> {

}
