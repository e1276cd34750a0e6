package net.soltebex.android.layout.fragment;

import net.soltebex.android.entities.RemoteRecord;

/**
 * This is the minimum interface that remote record fragments have to expose.
 *
 */
public interface IRemoteRecordFragment extends IRemoteRecordListener
{
	/**
	 * Refresh all fragment data.
	 */
	public void refreshData();
	
	/**
	 * Returns current record.
	 */
	public RemoteRecord getRecord();
	
	/**
	 * Notifies that back button has been pressed.
	 * 
	 * @return {@code true} if intercepted, {@code false} if not.
	 */
	public boolean onBackPressed();
}
