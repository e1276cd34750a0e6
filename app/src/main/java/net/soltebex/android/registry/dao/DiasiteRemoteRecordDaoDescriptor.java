/*
 * Describes the remote record dao plug-in named "diasite", built as a DiasiteRemoteRecordDao. The
 * image dao descriptors for "res" and "mobileroot" return one static instance, but this getPlugin
 * creates a new dao on every call, so no instance is shared between calls.
 */
package net.soltebex.android.registry.dao;

import net.soltebex.android.dao.DiasiteRemoteRecordDao;
import net.soltebex.android.dao.IRemoteRecordDao;

/**
 * Class <code>DiasiteRemoteRecordDaoDescriptor</code> is the 
 * <code>DiasiteRemoteRecordDao</code> plug-in descriptor
 * 
 */
public class DiasiteRemoteRecordDaoDescriptor extends RemoteRecordDaoDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IRemoteRecordDaoDescriptor#getName()
	 */
	@Override
	public String getName() {
		// DiasiteImageDaoDescriptor uses the same name, but the groups inherited from their two
		// base classes differ.
		return "diasite";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IRemoteRecordDaoDescriptor#getPlugin()
	 */
	@Override
	public IRemoteRecordDao getPlugin() {
		// A new object is returned each time, unlike the shared INSTANCE fields in the image dao
		// descriptors.
		return new DiasiteRemoteRecordDao();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IRemoteRecordDao> getPluginClass() {
		return DiasiteRemoteRecordDao.class;
	}

}
