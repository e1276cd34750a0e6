package net.soltebex.android.registry.dao;

/**
 * Class <code>ImageDaoDescriptor</code> is a 
 * <code>IImageDaoDescriptor</code> default implementation
 * 
 */
public abstract class ImageDaoDescriptor implements IImageDaoDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IImageDaoDescriptor#getVersion()
	 */
	@Override
	public String getVersion() {
		// Every image dao descriptor reports this version unless it overrides it.
		return "1.0.0";
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IImageDaoDescriptor#getAliases()
	 */
	@Override
	public String[] getAliases() {
		// A new empty array is returned on each call, never null.
		return new String[0];
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IImageDaoDescriptor#getGroup()
	 */
	@Override
	public String getGroup() {
		// All subclasses share one group: the fully qualified name of IImageDaoDescriptor.
		return IImageDaoDescriptor.class.getName();
	}
}
