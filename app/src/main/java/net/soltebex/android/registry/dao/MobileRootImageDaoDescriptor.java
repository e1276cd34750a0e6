package net.soltebex.android.registry.dao;

import net.soltebex.android.dao.IImageDao;
import net.soltebex.android.dao.MobileRootImageDao;

/**
 * Class <code>MobileRootImageDaoDescriptor</code> is the 
 * <code>MobileRootImageDao</code> plug-in descriptor
 * 
 */
public class MobileRootImageDaoDescriptor extends ImageDaoDescriptor {

	/** shared dao instance */
	private static final MobileRootImageDao INSTANCE = new MobileRootImageDao();

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IImageDaoDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which the shared MobileRootImageDao is described.
		return "mobileroot";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IImageDaoDescriptor#getPlugin()
	 */
	@Override
	public IImageDao getPlugin() {
		// Every call, from every descriptor instance, returns the same static dao, so any state it
		// holds is shared by all callers.
		return INSTANCE;
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IImageDao> getPluginClass() {
		// Matches the static INSTANCE type.
		return MobileRootImageDao.class;
	}

}
