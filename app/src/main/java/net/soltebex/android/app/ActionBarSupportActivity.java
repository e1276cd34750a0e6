package net.soltebex.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import net.soltebex.android.layout.IPageLayoutV4;
import net.soltebex.android.layout.fragment.IRemoteRecordFragmentV4;
import net.soltebex.android.view.ActionBar;

/**
 * Base of the support (V4) activities: hosts the Soltebex {@link ActionBar} replacement,
 * filled with the actions of the page layout's fragments.
 */
public class ActionBarSupportActivity extends FragmentActivity implements IActionBarSupportActivity {
	/**
	 * Name of the page layout shown, whose fragments give the actions of the bar
	 */
	protected String cSLayoutId;

	/**
	 * Action bar, null when the bar is not visible
	 */
	private ActionBar coActionBar;

	@Override
	protected void onCreate(Bundle poSavedInstanceState) {
		super.onCreate(poSavedInstanceState);
		// The bar requests its window feature: it must exist before any content view is set
		if (isActionBarVisible()) {
			coActionBar = new ActionBar(this);
		}
	}

	@Override
	protected void onPostCreate(Bundle poSavedInstanceState) {
		super.onPostCreate(poSavedInstanceState);
		// The content view exists now
		if (coActionBar != null) {
			coActionBar.setupActionBar();
		}
	}

	@Override
	public void reloadActions() {
		if (coActionBar != null) {
			coActionBar.removeActions();
		}
		if (cSLayoutId != null) {
			IPageLayoutV4 loLayout = (IPageLayoutV4) DiaappApplication.getRegistry().getPageLayout(cSLayoutId);
			for (int liFragmentId : loLayout.getFragmentsIdentifiers()) {
				Fragment loFragment = getSupportFragmentManager().findFragmentById(liFragmentId);
				if (loFragment instanceof IRemoteRecordFragmentV4) {
					((IRemoteRecordFragmentV4) loFragment).setupActions();
				}
			}
		}
	}

	@Override
	public ActionBar getSupportActionBar() {
		return coActionBar;
	}

	@Override
	public boolean isActionBarVisible() {
		return true;
	}
}
