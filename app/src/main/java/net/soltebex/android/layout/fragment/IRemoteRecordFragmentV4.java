package net.soltebex.android.layout.fragment;

/**
 * Remote record fragment interface with page actions setup.
 * 
 */
public interface IRemoteRecordFragmentV4 extends IRemoteRecordFragment
{
	/**
	 * Setup page actions.
	 */
	public void setupActions();
}
