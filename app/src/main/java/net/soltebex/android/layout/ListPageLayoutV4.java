/*
 * Builds a two-pane list page on support-library fragments: the inflated layout holds a list
 * container and may hold a record container. setActivityView fills whichever containers are still
 * empty in a single transaction: the list fragment from getMainFragment, plus an empty placeholder
 * in the record pane. openRecord sends the chosen record into the record pane. refreshFragments
 * asks both panes to reload. The activity passed in must be a FragmentActivity, because each
 * fragment call goes through getSupportFragmentManager.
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
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.EmptyFragmentV4;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;
import net.soltebex.android.layout.fragment.ListRemoteRecordFragmentV4;

/**
 * A list page is displayed in 2 fragments. One for the list of elements, another to show the selected element.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class ListPageLayoutV4 extends BasePageLayoutV4 {

	@Override
	public boolean isSwipable() {
		return false;
	}

	@Override
	public void setActivityView(IRemoteRecordActivity poActivity) {
		// The interface is cast straight to Activity (and to FragmentActivity below), so an
		// implementation that is not a FragmentActivity fails here with a ClassCastException.
		Activity loActivity = (Activity) poActivity;
		final LayoutInflater liInflater = (LayoutInflater) loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View loView = liInflater.inflate(R.layout.activity_layout_list, null);
		loActivity.setContentView(loView);

		// Creates a fragment to display the user interface.
		FragmentManager loFragmentManager = ((FragmentActivity) loActivity).getSupportFragmentManager();

		// When the activity is recreated, the fragment manager restores fragments it already
		// holds, so this test stops a second list fragment being stacked in the container.
		final boolean lbNeedListFragment = loFragmentManager.findFragmentById(R.id.container_fragment_list) == null;
		// The record pane is wanted only when it is empty and the inflated layout actually has
		// that container. For example, a layout variant without container_fragment_record gives
		// findViewById null, so this is false and only the list is added.
		final boolean lbNeedRecordFragment = loFragmentManager.findFragmentById(R.id.container_fragment_record) == null
				&& loView.findViewById(R.id.container_fragment_record) != null; // Test if the view contains the two fragments
		// Both additions share one transaction, and nothing is committed when both panes are
		// already filled.
		if(lbNeedListFragment || lbNeedRecordFragment){
			FragmentTransaction loFragmentTransaction = loFragmentManager.beginTransaction();
			loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if(lbNeedListFragment)
				loFragmentTransaction.add(R.id.container_fragment_list, getMainFragment(poActivity, poActivity.getRecordIdentifier()));
			if(lbNeedRecordFragment)
				loFragmentTransaction.add(R.id.container_fragment_record, new EmptyFragmentV4());
			// commit() schedules the transaction, so the fragments are not attached yet when this
			// method returns.
			loFragmentTransaction.commit();
		}
	}

	@Override
	public boolean canBeEmbeddedInClientFragment() {
		return false;
	}

	@Override
	public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
		Fragment loDetailFragment;
		loDetailFragment = new ListRemoteRecordFragmentV4();
		final Bundle loBundle = new Bundle();
		// The identifier goes into the fragment's arguments under the same key that every page
		// layout here uses.
		loBundle.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
		loDetailFragment.setArguments(loBundle);
		return loDetailFragment;
	}

	@Override
	public int[] getFragmentsIdentifiers() {
		// The list container comes first and the record container second.
		return new int[] { R.id.container_fragment_list, R.id.container_fragment_record };
	}

	@Override
	public int openRecord(Activity poActivity, RemoteRecord poRecord) {
		// A single record always goes to the record pane, leaving the list visible.
		return showRecordInFragment(poActivity, R.id.container_fragment_record, poRecord);
	}

	@Override
	public int openRecord(Activity poActivity, RemoteRecords<RemoteRecord> poRecords, int piPosition) {
		return showRecordInFragmentAt(poActivity, R.id.container_fragment_record, poRecords, piPosition);
	}

	@Override
	public void refreshFragments(Activity poActivity) {
		FragmentManager loFragmentManager = ((FragmentActivity) poActivity).getSupportFragmentManager();
		Fragment loFragment;
		// The record pane is refreshed before the list; a pane that is missing, or holds a
		// fragment without IRemoteRecordFragment such as the placeholder, is skipped.
		loFragment = loFragmentManager.findFragmentById(R.id.container_fragment_record);
		if (loFragment != null && loFragment instanceof IRemoteRecordFragment)
			((IRemoteRecordFragment) loFragment).refreshData();
		loFragment = loFragmentManager.findFragmentById(R.id.container_fragment_list);
		if (loFragment != null && loFragment instanceof IRemoteRecordFragment)
			((IRemoteRecordFragment) loFragment).refreshData();
	}

}
