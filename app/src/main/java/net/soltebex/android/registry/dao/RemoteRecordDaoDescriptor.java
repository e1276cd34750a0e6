package net.soltebex.android.registry.dao;

/**
 * Class <code>RemoteRecordDaoDescriptor</code> is a 
 * <code>IRemoteRecordDaoDescriptor</code> default implementation
 * 
 */
public abstract class RemoteRecordDaoDescriptor implements IRemoteRecordDaoDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IRemoteRecordDaoDescriptor#getVersion()
	 */
	@Override
	public String getVersion() {
		// Every remote record dao descriptor reports this version unless it overrides it.
		return "1.0.0";
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IRemoteRecordDaoDescriptor#getAliases()
	 */
	@Override
	public String[] getAliases() {
		// A new empty array is returned on each call, never null.
		return new String[0];
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.dao.IRemoteRecordDaoDescriptor#getGroup()
	 */
	@Override
	public String getGroup() {
		// All subclasses share one group: the fully qualified name of IRemoteRecordDaoDescriptor.
		return IRemoteRecordDaoDescriptor.class.getName();
	}
}
