/*
 * Types the plugin descriptor contract to dynamic identifier filters and adds no members of its
 * own.
 */
package net.soltebex.android.registry.id;

import net.soltebex.android.entities.id.IDynamicIdentifierFilter;
import net.soltebex.android.util.plugin.IPluginDescriptor;

public interface IDynamicIdentifierFilterDescriptor extends IPluginDescriptor<IDynamicIdentifierFilter> {

}
