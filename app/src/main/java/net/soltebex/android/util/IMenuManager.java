package net.soltebex.android.util;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Menu manager responsible for handling events for app specific menu implementation.
 * 
 */
public interface IMenuManager {

	/**
	 * Default method for managing the creation of optional menu.
	 * 
	 * @param poActivity the activity
	 * @param poMenu the menu to be created
	 * @return <code>true</code> if menu built, <code>false</code> otherwise
	 * @see Activity#onCreateOptionsMenu(Menu)
	 */
	boolean onCreateOptionsMenu(Activity poActivity, Menu poMenu);

	/**
	 * Default method for managing the menu item selection.
	 * 
	 * @param poActivity the activity
	 * @param poItem the menu item being selected
	 * @return <code>true</code> if menu item selection has been handled, <code>false</code> otherwise
	 * @see Activity#onOptionsItemSelected(MenuItem)
	 */
	boolean onOptionsItemSelected(Activity poActivity, MenuItem poItem);

	/**
	 * Default method for managing home menu item selection.
	 * 
	 * @param poActivity the activity
	 * @return <code>true</code> if home processed successfully, <code>false</code> if not handled and should be propagated to default
	 *         implementation
	 */
	boolean onHomeMenuItemSelected(Activity poActivity);

}
