package net.soltebex.android.registry.dao;

import net.soltebex.android.dao.DiasiteImageDao;
import net.soltebex.android.dao.IImageDao;

/**
 * Class <code>DiasiteImageDaoDescriptor</code> is the 
 * <code>DiasiteImageDao</code> plug-in descriptor
 * 
 */
public class DiasiteImageDaoDescriptor extends ImageDaoDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IImageDaoDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Same name as DiasiteRemoteRecordDaoDescriptor; the two report different groups.
		return "diasite";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IImageDaoDescriptor#getPlugin()
	 */
	@Override
	public IImageDao getPlugin() {
		// A new dao is built on each call, unlike the static instances of the res and mobileroot
		// descriptors.
		return new DiasiteImageDao();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IImageDao> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return DiasiteImageDao.class;
	}

}
