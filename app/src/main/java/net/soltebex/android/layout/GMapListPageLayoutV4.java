/*
 * Support-library version of GMapListPageLayout. setActivityView inflates activity_layout_map as
 * the content view and places a GMapRemoteRecordFragmentV4 for the activity's record identifier
 * into the record container through the support FragmentManager. isSwipable reports false.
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
import net.soltebex.android.diaappmap.R;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.GMapRemoteRecordFragmentV4;

@TargetApi(Build.VERSION_CODES.DONUT)
public class GMapListPageLayoutV4 extends BasePageLayoutV4 {

    @Override
    public boolean isSwipable() {
	return false;
    }

    @Override
    public void setActivityView(IRemoteRecordActivity poActivity) {
	Activity loActivity;
	LayoutInflater loInflater;
	View loView;
	android.support.v4.app.FragmentManager loFragmentManager;
	android.support.v4.app.FragmentTransaction loFragmentTransaction;

	loActivity = (Activity)poActivity;
	loInflater = (LayoutInflater)loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	loView = loInflater.inflate(R.layout.activity_layout_map, null);
	loActivity.setContentView(loView);

	// The support FragmentManager is only reachable from a FragmentActivity, so the activity
	// passed in must be one, or this cast throws ClassCastException.
	loFragmentManager = ((FragmentActivity)loActivity).getSupportFragmentManager();
	// The FragmentManager restores the previously added fragment when the activity is re-created.
	// Checking the container first keeps a second map fragment from being added on top of the
	// restored one.
	if (loFragmentManager.findFragmentById(R.id.container_fragment_record) == null) {
	    loFragmentTransaction = loFragmentManager.beginTransaction();
	    loFragmentTransaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	    loFragmentTransaction.add(R.id.container_fragment_record, getMainFragment(poActivity, poActivity.getRecordIdentifier()));
	    loFragmentTransaction.commit();
	}	        
    }

    @Override
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
	Fragment loFragment;
	Bundle loArguments;

	loFragment = new GMapRemoteRecordFragmentV4();
	loArguments = new Bundle();
	// The identifier is stored under the same extra key the native layout uses.
	loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
	loFragment.setArguments(loArguments);

	return loFragment;
    }
}
