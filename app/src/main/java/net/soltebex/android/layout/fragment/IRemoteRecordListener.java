package net.soltebex.android.layout.fragment;

import net.soltebex.android.entities.RemoteRecord;

/**
 * Remote record listener.
 * 
 */
public interface IRemoteRecordListener
{
	/**
	 * Called when record has been loaded.
	 */
	public void onRecordLoaded(RemoteRecord poRecord);

	/**
	 * Called when record loading data has been reused.
	 */
	public void onRecordReused(RemoteRecord poRecord);

	/**
	 * Called when record has caught a failure.
	 * 
	 * @param piState Status code.
	 * @return {@code true} if handled, {@code false} else.
	 */
	public boolean onRecordFailed(int piState);

	/**
	 * Called when some authentication has failed.
	 * 
	 * @param piResponseCode Server response code.
	 * @return {@code true} if handled, {@code false} else.
	 */
	public boolean onNeedAuth(int piResponseCode);

	/**
	 * Called when some record has been updated.
	 */
	public void onRecordChanged(RemoteRecord poRecord);
}
