package net.soltebex.android.registry.form;

/**
 * Class <code>FormItemDescriptor</code> is a 
 * <code>IFormItemDescriptor</code> default implementation
 * 
 */
public abstract class FormItemDescriptor implements IFormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getVersion()
	 */
	@Override
	public String getVersion() {
		// Every form item descriptor reports this version unless it overrides it.
		return "1.0.0";
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getAliases()
	 */
	@Override
	public String[] getAliases() {
		// A new empty array is returned on each call, never null.
		return new String[0];
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getGroup()
	 */
	@Override
	public String getGroup() {
		// All subclasses share one group: the fully qualified name of IFormItemDescriptor.
		return IFormItemDescriptor.class.getName();
	}
}
