/*
 * Describes the dynamic identifier filter registered under the name "%lastdatacheck%", with
 * version, aliases and group from DynamicIdentifierFilterDescriptor.
 */
package net.soltebex.android.registry.id;

import net.soltebex.android.entities.id.IDynamicIdentifierFilter;
import net.soltebex.android.entities.id.LastDataCheckDynamicIdentifierFilter;

public class LastDataCheckDynamicIdentifierFilterDescriptor extends DynamicIdentifierFilterDescriptor {

	/**
	 * The percent signs belong to the returned name itself.
	 */
	@Override
	public String getName() {
		return "%lastdatacheck%";
	}

	@Override
	public IDynamicIdentifierFilter getPlugin() {
		return new LastDataCheckDynamicIdentifierFilter();
	}

	@Override
	public Class<? extends IDynamicIdentifierFilter> getPluginClass() {
		return LastDataCheckDynamicIdentifierFilter.class;
	}

}
