/*
 * Marker type binding the OS-dependent plugin descriptor contract to the IStrictMode plugin type.
 */
package net.soltebex.android.registry.osd;

import net.soltebex.android.registry.IOSDependantPluginDescriptor;
import net.soltebex.android.util.strictmode.IStrictMode;

public interface IStrictModeDescriptor extends IOSDependantPluginDescriptor<IStrictMode>
{
}
