/*
 * Support-library version of the single-fragment news page. setActivityView inflates the
 * one-fragment layout, then adds a NewsRemoteRecordFragmentV4 to the record container only when
 * that container is empty. getMainFragment creates that fragment with the record identifier in its
 * arguments. The activity must be a FragmentActivity, since the fragment manager is obtained
 * through getSupportFragmentManager.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.NewsRemoteRecordFragmentV4;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewsPageLayoutV4 extends BasePageLayoutV4 {

	@Override
	public boolean isSwipable() {
		return true;
	}

	@Override
	public void setActivityView(IRemoteRecordActivity poActivity) {
		// Cast to Activity, then to FragmentActivity below; either cast throws if the object
		// passed in is not of that type.
		Activity loActivity = (Activity) poActivity;
		final LayoutInflater liInflater = (LayoutInflater) loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View loView = liInflater.inflate(R.layout.activity_layout_defaultonefragment, null);
		loActivity.setContentView(loView);

		// Creates a fragment to display the user interface.
		FragmentManager loFragmentManager = ((FragmentActivity) loActivity).getSupportFragmentManager();
		// Skips the add when a restored fragment already fills the container, for example after a
		// rotation.
		if (loFragmentManager.findFragmentById(R.id.container_fragment_record) == null) {
			FragmentTransaction loFragmentTransaction = loFragmentManager.beginTransaction();
			loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The identifier comes from the activity at the time of the call, so the fragment is
			// built for the record the activity currently holds.
			loFragmentTransaction.add(R.id.container_fragment_record, getMainFragment(poActivity, poActivity.getRecordIdentifier()));
			loFragmentTransaction.commit();
		}
	}

	@Override
	public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
		Fragment loDetailFragment = new NewsRemoteRecordFragmentV4();
		final Bundle loBundle = new Bundle();
		// Stored under the shared key used by every layout in this package.
		loBundle.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
		loDetailFragment.setArguments(loBundle);
		return loDetailFragment;
	}

}
