/*
 * Does the same job as the framework page layout, but for the support-library (v4) fragments. It
 * builds this app's v4 icons list fragment and hands it the record identifier, so older platforms
 * get the same styled icon buttons.
 */
package net.soltebex.clairobscur.layout;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.clairobscur.layout.fragment.IconsListRemoteRecordFragmentV4;

@TargetApi(Build.VERSION_CODES.DONUT)
public class IconsListPageLayoutV4 extends
		net.soltebex.android.layout.IconsListPageLayoutV4 {

	public IconsListPageLayoutV4() {
		super();
	}

	@Override
	public Fragment getMainFragment(final IRemoteRecordActivity poActivity,
			IIdentifier poRecordId) {
		Fragment loFragment = new IconsListRemoteRecordFragmentV4();
		Bundle loArguments = new Bundle();
		// The key string matches the framework variant's key, so both fragment families read the
		// record id the same way.
		loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
		loFragment.setArguments(loArguments);
		return loFragment;
	}
}
