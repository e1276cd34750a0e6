/*
 * Shared base for the strict-mode descriptors. It passes a package prefix, a class name and a
 * false flag to the OS-dependent descriptor base. The subclasses supply the name and minimum
 * version, and every variant reports the interface's class name as its group.
 */
package net.soltebex.android.registry.osd;

import net.soltebex.android.registry.BaseOSDependantPluginDescriptor;
import net.soltebex.android.util.strictmode.IStrictMode;

/**
 * Descriptor for OS depandent extra file object: StrictMode
 * 
 * 
 */
public abstract class StrictModeDescriptor extends BaseOSDependantPluginDescriptor<IStrictMode> implements
		IStrictModeDescriptor
{
	protected StrictModeDescriptor()
	{
		super("net.soltebex.android.util.strictmode.API", "StrictMode", false);
	}

	@Override
	public String getGroup()
	{
		return IStrictModeDescriptor.class.getName();
	}
}
