/*
 * Swipable page layout on the native fragment API. setActivityView inflates
 * activity_layout_defaultonefragment as the activity's content and adds an
 * IconsListRemoteRecordFragment to the record container; getMainFragment creates that fragment for
 * the activity's record identifier.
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
import net.soltebex.android.layout.fragment.IconsListRemoteRecordFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IconsListPageLayout extends BasePageLayoutV11 {
    
    @Override
    public boolean isSwipable() {
	// Returns true, unlike the map list layouts, which report false.
	return true;
    }
    
    @Override
    public void setActivityView(IRemoteRecordActivity poActivity) {
	Activity loActivity;
	LayoutInflater loInflater;
	View loView;
	FragmentManager loFragmentManager;
	FragmentTransaction loFragmentTransaction;
	
	// The IRemoteRecordActivity implementation must be an Activity, or this cast throws
	// ClassCastException.
	loActivity = (Activity)poActivity;
	loInflater = (LayoutInflater)loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	loView = loInflater.inflate(R.layout.activity_layout_defaultonefragment, null);
	loActivity.setContentView(loView);

	loFragmentManager = loActivity.getFragmentManager();
	// After re-creation the FragmentManager has already restored the earlier fragment into this
	// container. A new one is added only when the container is empty, which avoids two list
	// fragments.
	if (loFragmentManager.findFragmentById(R.id.container_fragment_record) == null) {
	    loFragmentTransaction = loFragmentManager.beginTransaction();
	    loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	    loFragmentTransaction.add(R.id.container_fragment_record, getMainFragment(poActivity, poActivity.getRecordIdentifier()));
	    loFragmentTransaction.commit();
	}
    }
    
    @Override
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
	Fragment loFragment;
	Bundle loArguments;
		
	loFragment = new IconsListRemoteRecordFragment();
	loArguments = new Bundle();
	// The identifier travels in the arguments Bundle under the key shared by every page layout
	// here.
	loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
	loFragment.setArguments(loArguments);
		
	return loFragment; 
    }
}
