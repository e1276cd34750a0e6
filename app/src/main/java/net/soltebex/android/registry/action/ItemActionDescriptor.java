package net.soltebex.android.registry.action;

/**
 * Class <code>ItemActionDescriptor</code> is a 
 * <code>IItemActionDescriptor</code> default implementation
 * 
 */
public abstract class ItemActionDescriptor implements IItemActionDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IItemActionDescriptor#getVersion()
	 */
	@Override
	public String getVersion() {
		// Every item action descriptor reports this version unless it overrides it.
		return "1.0.0";
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IItemActionDescriptor#getAliases()
	 */
	@Override
	public String[] getAliases() {
		// A new empty array is returned on each call, never null, so callers may change it freely.
		return new String[0];
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IItemActionDescriptor#getGroup()
	 */
	@Override
	public String getGroup() {
		// All subclasses share one group: the fully qualified name of IItemActionDescriptor.
		return IItemActionDescriptor.class.getName();
	}
}
