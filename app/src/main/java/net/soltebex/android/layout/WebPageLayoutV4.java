/*
 * Support-library web page layout that supplies only the swipe flag and its main fragment, a
 * WebRemoteRecordFragmentV4, leaving view setup to the base layout.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.WebRemoteRecordFragmentV4;

/**
 * A web page is a simple page containing a web view in the main container.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class WebPageLayoutV4 extends BasePageLayoutV4 {

	@Override
	public boolean isSwipable() {
		return true;
	}

	@Override
	public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
		Fragment loDetailFragment = new WebRemoteRecordFragmentV4();
		final Bundle loBundle = new Bundle();
		// Same argument key as the other page layouts.
		loBundle.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
		loDetailFragment.setArguments(loBundle);
		return loDetailFragment;
	}

}
