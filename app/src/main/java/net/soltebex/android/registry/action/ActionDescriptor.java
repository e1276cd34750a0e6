package net.soltebex.android.registry.action;

/**
 * Class <code>ActionDescriptor</code> is an 
 * <code>IActionDescriptor</code> default implementation
 * 
 */
public abstract class ActionDescriptor implements IActionDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getVersion()
	 */
	@Override
	public String getVersion() {
		// Every action descriptor reports this version unless it overrides it.
		return "1.0.0";
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getAliases()
	 */
	@Override
	public String[] getAliases() {
		// A new empty array is returned on each call, never null, so a caller can change it
		// without affecting later calls.
		return new String[0];
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getGroup()
	 */
	@Override
	public String getGroup() {
		// All subclasses share one group: the fully qualified name of IActionDescriptor.
		return IActionDescriptor.class.getName();
	}
}
