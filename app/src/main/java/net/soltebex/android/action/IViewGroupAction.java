package net.soltebex.android.action;

import android.app.Activity;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.view.ActionBar;

/**
 * Applies on a RemoteRecord
 * 
 */
public interface IViewGroupAction extends IAction {

	/**
	 * Setup the action view.
	 * 
	 * @param poActionBar
	 *            The application's action bar
	 * @param poActivity
	 *            The Activity which hosts this action
	 * @param poRecord
	 *            The actual RemoteRecord on which this action acts.
	 **/
	public void setupActionView(final ActionBar poActionBar, final Activity poActivity, final RemoteRecord poRecord);

}
