package net.soltebex.android.registry.ads;

/**
 * Class <code>AdImplDescriptor</code> is a 
 * <code>IAdImplDescriptor</code> default implementation
 * 
 */
public abstract class AdImplDescriptor implements IAdImplDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.ads.IAdImplDescriptor#getVersion()
	 */
	@Override
	public String getVersion() {
		// Every ad descriptor reports this version unless it overrides it.
		return "1.0.0";
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.ads.IAdImplDescriptor#getAliases()
	 */
	@Override
	public String[] getAliases() {
		// A new empty array is returned on each call, never null.
		return new String[0];
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.ads.IAdImplDescriptor#getGroup()
	 */
	@Override
	public String getGroup() {
		// All subclasses share one group: the fully qualified name of IAdImplDescriptor.
		return IAdImplDescriptor.class.getName();
	}

}
