package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Menu;

import net.soltebex.android.entities.RemoteRecord;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface IActionBarAction extends IAction {

	/**
	 * First order to use for a action. Order is the order in which the actions
	 * are presented in the interface.
	 */
	public final static int	BASE_ORDER_RECORD		= 1;
	/**
	 * Orders come in bands: record actions from 1, layout actions from 500, application actions
	 * from 1000. Record actions come first as long as each band stays below the next base.
	 */
	public final static int	BASE_ORDER_LAYOUT		= 500;
	public final static int	BASE_ORDER_APPLICATION	= 1000;

	/**
	 * Setup the action menu item.
	 * 
	 * @param poContext
	 *            The Context to interact with.
	 * @param poMenu
	 *            The Menu which hosts this action
	 * @param piOrder
	 *            The order in which to display this action
	 * @param poRecord
	 *            The actual RemoteRecord on which this action acts.
	 **/
	public void setupActionMenuItem(final Context poContext, final Menu poMenu, final int piOrder, final RemoteRecord poRecord);

}
