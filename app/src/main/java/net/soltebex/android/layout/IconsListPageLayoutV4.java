/*
 * Support-library version of IconsListPageLayout, also swipable. setActivityView inflates
 * activity_layout_defaultonefragment as the content view and, through the support FragmentManager,
 * adds an IconsListRemoteRecordFragmentV4 built by getMainFragment for the activity's record
 * identifier.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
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
import net.soltebex.android.layout.fragment.IconsListRemoteRecordFragmentV4;

@TargetApi(Build.VERSION_CODES.DONUT)
public class IconsListPageLayoutV4 extends BasePageLayoutV4 {
    
    @Override
    public boolean isSwipable() {
	return true;
    }
	
    @Override
    public void setActivityView(IRemoteRecordActivity poActivity) {
	FragmentActivity loActivity;
	LayoutInflater loInflater;
	View loView;
	    android.support.v4.app.FragmentManager loFragmentManager;
	android.support.v4.app.FragmentTransaction loFragmentTransaction;
	    
	// The cast goes straight to FragmentActivity because getSupportFragmentManager is needed.
	// Passing an activity of another kind throws ClassCastException.
	loActivity = (FragmentActivity)poActivity;
	loInflater = (LayoutInflater)loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	loView = loInflater.inflate(R.layout.activity_layout_defaultonefragment, null);
	loActivity.setContentView(loView);

	loFragmentManager = loActivity.getSupportFragmentManager();
	// The support FragmentManager restores the earlier fragment when the activity is re-created.
	// Adding only when the container is empty prevents a duplicate list fragment.
	if (loFragmentManager.findFragmentById(R.id.container_fragment_record) == null) {
	    loFragmentTransaction = loFragmentManager.beginTransaction();
	    loFragmentTransaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	    loFragmentTransaction.add(R.id.container_fragment_record, getMainFragment(poActivity, poActivity.getRecordIdentifier()));
	    loFragmentTransaction.commit();
	}	        
	}
    
    @Override
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
	android.support.v4.app.Fragment loFragment;
	Bundle loArguments;
	    
	loFragment = new IconsListRemoteRecordFragmentV4();
	loArguments = new Bundle();
	    // The identifier is stored under the same key as in the native IconsListPageLayout.
	    loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
	loFragment.setArguments(loArguments);
	    
	return loFragment;
    }
}
