package net.soltebex.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.text.ParseException;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.EAppURI;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.entities.id.Identifier;
import net.soltebex.android.layout.LayoutToolkit;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;
import net.soltebex.android.layout.fragment.IRemoteRecordFragmentV4;

/**
 * Default menu manager implementation.
 * <p>
 * This class doesn't handle options menu item but provides default handling for the home button.
 * </p>
 * 
 */
public class DefaultMenuManager implements IMenuManager {

	@Override
	public boolean onCreateOptionsMenu(Activity poActivity, Menu poMenu) {
		// Adds no items but returns true, so the menu is still displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(Activity poActivity, MenuItem poItem) {
		boolean lbResult;

		// Only the home (up) item is handled. Other items return false so the activity's default
		// handling runs.
		switch (poItem.getItemId()) {
		case android.R.id.home:
			lbResult = onHomeMenuItemSelected(poActivity);
			break;
		default:
			lbResult = false;
		}

		return lbResult;
	}

	/**
	 * Default implementation for the Home menu item. If the current top level record has a parent, the parent record is shown;
	 * otherwise the Home activity is started unless it is already the current activity.
	 * 
	 * @param poActivity the activity class
	 * @return <code>true</code> if result is handled, <code>false</code> to let parent implementation handles it.
	 * @see android.app.Activity#onOptionsItemSelected(MenuItem)
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onHomeMenuItemSelected(Activity poActivity) {
		boolean lbResult = true;

		// if has master/detail feature, we should get the current top level entity being visualized
		final RemoteRecord loRecord = getCurrentTopLevelRecord(poActivity);
		if (loRecord != null) {
			// check for parent record
			final IIdentifier loId = loRecord.getMetadata("parentid");
			if (loId != null) {
				// display parent record instead
				final String lSLayout = loRecord.getMetadata("parentlayout");

				// The activity is finished only if showRecord reports success. Once a parent id
				// exists, true is returned either way and the home fallback is skipped.
				if(LayoutToolkit.showRecord(poActivity, loId, lSLayout, true)) {
					// we go back
					poActivity.finish();
				}

				return lbResult;
			}
		}

		final DiaappApplication loApplication = DiaappApplication.getInstance();
		final Class<?> loHomeClass = loApplication.getHomeActivityClass();
		// Subclasses of the home class also count as home. For those, false is returned and
		// default handling applies.
		if (!loHomeClass.isAssignableFrom(poActivity.getClass())) {
			// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on; older versions fall back to
			// FLAG_ACTIVITY_CLEAR_TOP. If the main URI fails to parse, only a log entry is written
			// and true is still returned.
			try {
				// we start the Home activity
				poActivity.startActivity(new Intent(poActivity, loHomeClass)
						.addFlags((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Intent.FLAG_ACTIVITY_CLEAR_TASK : Intent.FLAG_ACTIVITY_CLEAR_TOP)
								| Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("net.soltebex.android:extra_layout_id", loApplication.getConfigurationValue("config_bootstrap_layout"))
						.putExtra("net.soltebex.android:extra_record_id",
								(Parcelable) Identifier.parseURI(loApplication.getAppURI(EAppURI.MAIN_URI))));
			} catch (ParseException leURL) {
				// should not happen
				Log.e("DiaAppLib", "Can't load main URI", leURL); //$NON-NLS-1$
			}
		} else {
			lbResult = false;
		}

		return lbResult;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private RemoteRecord getCurrentTopLevelRecord(Activity poActivity) {
		RemoteRecord loResult = null;

		// Below Honeycomb the support fragment manager is used, which requires the activity to be
		// a FragmentActivity. The list container is checked before the record container.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final FragmentManager loManager = poActivity.getFragmentManager();
			Fragment loActiveFragment = loManager.findFragmentById(R.id.container_fragment_list);
			if (loActiveFragment == null) {
				// there's no right list fragment displayed, let's check if a record fragment is right
				loActiveFragment = loManager.findFragmentById(R.id.container_fragment_record);
			}

			if (loActiveFragment != null && loActiveFragment instanceof IRemoteRecordFragment) {
				final IRemoteRecordFragment loFragment = (IRemoteRecordFragment) loActiveFragment;
				loResult = loFragment.getRecord();
			}
		} else {
			final android.support.v4.app.FragmentManager loManager = ((FragmentActivity) poActivity).getSupportFragmentManager();
			android.support.v4.app.Fragment loActiveFragment = loManager.findFragmentById(R.id.container_fragment_list);
			if (loActiveFragment == null) {
				// there's no right list fragment displayed, let's check if a record fragment is right
				loActiveFragment = loManager.findFragmentById(R.id.container_fragment_record);
			}

			if (loActiveFragment != null && loActiveFragment instanceof IRemoteRecordFragmentV4) {
				final IRemoteRecordFragmentV4 loFragment = (IRemoteRecordFragmentV4) loActiveFragment;
				loResult = loFragment.getRecord();
			}
		}

		return loResult;
	}

}
