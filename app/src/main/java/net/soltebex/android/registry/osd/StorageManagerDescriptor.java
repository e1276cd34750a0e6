/*
 * Shared base for the storage-manager descriptors. It passes a package prefix and a class name to
 * the OS-dependent descriptor base. The subclasses supply the name and minimum version, and every
 * variant reports the interface's class name as its group.
 */
package net.soltebex.android.registry.osd;

import net.soltebex.android.registry.BaseOSDependantPluginDescriptor;
import net.soltebex.android.util.storage.IStorageManager;

/**
 * Descriptor for OS depandent extra file object: StorageManager
 * 
 * 
 */
public abstract class StorageManagerDescriptor extends BaseOSDependantPluginDescriptor<IStorageManager> implements
		IStorageManagerDescriptor
{
	protected StorageManagerDescriptor()
	{
		super("net.soltebex.android.util.storage.API", "StorageManager");
	}

	@Override
	public String getGroup()
	{
		return IStorageManagerDescriptor.class.getName();
	}
}
