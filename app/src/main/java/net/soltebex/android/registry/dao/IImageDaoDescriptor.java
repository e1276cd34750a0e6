package net.soltebex.android.registry.dao;

import net.soltebex.android.dao.IImageDao;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Interface <code>IImageDaoDescriptor</code> defines a image dao 
 * pluggable resource, which must implements IImageDao.
 * 
 */
public interface IImageDaoDescriptor extends IPluginDescriptor<IImageDao> {


}
