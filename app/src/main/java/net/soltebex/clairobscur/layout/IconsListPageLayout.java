/*
 * Builds the main fragment of the icons list page for framework (non-support) fragments. It swaps
 * the inherited page layout's fragment for this app's icons list fragment, which adds a label
 * shadow, and passes it the record to show.
 */
package net.soltebex.clairobscur.layout;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.clairobscur.layout.fragment.IconsListRemoteRecordFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IconsListPageLayout extends
		net.soltebex.android.layout.IconsListPageLayout {

	public IconsListPageLayout() {
		super();
	}

	@Override
	public Fragment getMainFragment(final IRemoteRecordActivity poActivity,
			IIdentifier poRecordId) {
		// A new instance is built on each call, so each page gets its own fragment.
		Fragment loFragment = new IconsListRemoteRecordFragment();
		Bundle loArguments = new Bundle();
		// The identifier goes into the arguments Bundle, which Android keeps when it re-creates
		// the fragment.
		loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
		loFragment.setArguments(loArguments);
		return loFragment;
	}
}
