/*
 * Shows a news page in a single platform fragment (android.app, API 11 and up). setActivityView
 * inflates the one-fragment layout and, only if its record container is still empty, adds the
 * fragment made by getMainFragment for the activity's record identifier. isSwipable returns true.
 * Because this class uses getFragmentManager rather than the support manager, the activity needs
 * no FragmentActivity base.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.NewsRemoteRecordFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewsPageLayout extends BasePageLayoutV11 {

	@Override
	public boolean isSwipable() {
		return true;
	}

	@Override
	public void setActivityView(IRemoteRecordActivity poActivity) {
		// The interface must be backed by an Activity, or this cast throws.
		Activity loActivity = (Activity) poActivity;
		final LayoutInflater liInflater = (LayoutInflater) loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View loView = liInflater.inflate(R.layout.activity_layout_defaultonefragment, null);
		loActivity.setContentView(loView);

		// Creates a fragment to display the user interface.
		FragmentManager loFragmentManager = loActivity.getFragmentManager();
		// After recreation the manager has already restored the fragment, so adding it again would
		// stack a duplicate.
		if (loFragmentManager.findFragmentById(R.id.container_fragment_record) == null) {
			FragmentTransaction loFragmentTransaction = loFragmentManager.beginTransaction();
			loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			loFragmentTransaction.add(R.id.container_fragment_record, getMainFragment(poActivity, poActivity.getRecordIdentifier()));
			loFragmentTransaction.commit();
		}
	}

	@Override
	public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
		Fragment loDetailFragment = new NewsRemoteRecordFragment();
		final Bundle loBundle = new Bundle();
		// Same argument key as the other page layouts, so all of their fragments receive the
		// identifier the same way.
		loBundle.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
		loDetailFragment.setArguments(loBundle);
		return loDetailFragment;
	}

}
