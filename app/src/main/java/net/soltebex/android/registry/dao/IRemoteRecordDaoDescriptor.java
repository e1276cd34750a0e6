package net.soltebex.android.registry.dao;

import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Interface <code>IRemoteRecordDaoDescriptor</code> defines a remote record dao 
 * pluggable resource, which must implements IRemoteRecordDao.
 * 
 */
public interface IRemoteRecordDaoDescriptor extends IPluginDescriptor<IRemoteRecordDao> {


}
