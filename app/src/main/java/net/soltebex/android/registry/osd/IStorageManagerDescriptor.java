/*
 * Marker type binding the OS-dependent plugin descriptor contract to the IStorageManager plugin
 * type.
 */
package net.soltebex.android.registry.osd;

import net.soltebex.android.registry.IOSDependantPluginDescriptor;
import net.soltebex.android.util.storage.IStorageManager;

public interface IStorageManagerDescriptor extends IOSDependantPluginDescriptor<IStorageManager>
{
}
