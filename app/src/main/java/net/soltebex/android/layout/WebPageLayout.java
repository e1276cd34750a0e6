/*
 * Web page layout on platform fragments that supplies only the swipe flag and its main fragment, a
 * WebRemoteRecordFragment, leaving view setup to the base layout.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.WebRemoteRecordFragment;

/**
 * A web page is a simple page containing a web view in the main container.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebPageLayout extends BasePageLayoutV11 {

	@Override
	public boolean isSwipable() {
		return true;
	}

	@Override
	public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
		Fragment loDetailFragment = new WebRemoteRecordFragment();
		final Bundle loBundle = new Bundle();
		// Same argument key as the other page layouts.
		loBundle.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
		loDetailFragment.setArguments(loBundle);
		return loDetailFragment;
	}

}
