package net.soltebex.android.registry.dao;

import net.soltebex.android.dao.AndroidResourceImageDao;
import net.soltebex.android.dao.IImageDao;

/**
 * Class <code>AndroidResourceImageDaoDescriptor</code> is the 
 * <code>AndroidResourceImageDao</code> plug-in descriptor
 * 
 */
public class AndroidResourceImageDaoDescriptor extends ImageDaoDescriptor {

	/** shared dao instance */
	private static final AndroidResourceImageDao INSTANCE = new AndroidResourceImageDao();

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IImageDaoDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which the shared AndroidResourceImageDao is described.
		return "res";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IImageDaoDescriptor#getPlugin()
	 */
	@Override
	public IImageDao getPlugin() {
		// Every call, from every descriptor instance, returns the same static dao, so any state it
		// holds is shared.
		return INSTANCE;
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IImageDao> getPluginClass() {
		// Matches the static INSTANCE type.
		return AndroidResourceImageDao.class;
	}

}
