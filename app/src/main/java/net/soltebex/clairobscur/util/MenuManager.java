/*
 * Builds the app's options menu from its menu resource and handles two app-specific entries. Any
 * other item falls through to the inherited default handling.
 */
package net.soltebex.clairobscur.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import net.soltebex.android.app.DefaultPreferencesActivity;
import net.soltebex.android.util.DefaultMenuManager;
import net.soltebex.android.util.Toolkit;
import net.soltebex.clairobscur.R;

public class MenuManager extends DefaultMenuManager {

	@Override
	public boolean onCreateOptionsMenu(Activity poActivity, Menu poMenu) {
		// Returning true tells Android to show the menu.
		poActivity.getMenuInflater().inflate(R.menu.menu_app, poMenu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(Activity poActivity, MenuItem poItem) {
		// Starts as true, so both handled items report the selection as consumed, and only the
		// fallback can change it.
		boolean lbResult = true;
		final int liID = poItem.getItemId();
		if (liID == R.id.parameters) {
			// The preferences screen class goes through Toolkit.resolveActivityClass rather than
			// being started directly.
			poActivity.startActivity(new Intent(poActivity, Toolkit
					.resolveActivityClass(DefaultPreferencesActivity.class)));
		} else if (liID == R.id.condofuse) {
			// Opens the URL from the config_condofuse_url string resource in whatever app handles
			// ACTION_VIEW for it.
			poActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(poActivity.getString(R.string.config_condofuse_url))));
		} else {
			// Unknown items are passed to the default manager, whose result is returned as is.
			lbResult = super.onOptionsItemSelected(poActivity, poItem);
		}
		return lbResult;
	}
}
