/*
 * Defines the support-library counterpart of the company page layout, built on BasePageLayoutV4.
 * It is swipable and its main fragment is CompanyRemoteRecordFragmentV4. Its setActivityView needs
 * a FragmentActivity to reach the support FragmentManager. It resolves the layout and container
 * ids through the diaapplayouts R class. The record id reaches the fragment as an argument.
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
import net.soltebex.android.layout.fragment.CompanyRemoteRecordFragmentV4;

@TargetApi(Build.VERSION_CODES.DONUT)
public class CompanyPageLayoutV4 extends BasePageLayoutV4
{
	public CompanyPageLayoutV4()
    {
		super();
    }
		
	@Override
	public boolean isSwipable()
	{
		// true allows the base showRecordAt to open ViewPagedRemoteRecordActivityV4 for lists of
		// these records.
		return(true);
	}	
		
	@Override
	public void setActivityView(IRemoteRecordActivity poActivity)
	{						
		Activity loActivity = (Activity)poActivity;
		LayoutInflater loInflater = (LayoutInflater)loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loView = loInflater.inflate(R.layout.activity_layout_defaultonefragment, null);
		
		loActivity.setContentView(loView);
		
		// Display record fragment.
		FragmentManager loFragmentManager = ((FragmentActivity)loActivity).getSupportFragmentManager();
		// A fragment restored after recreation already fills the container, so none is added then.
		if(loFragmentManager.findFragmentById(R.id.container_fragment_record) == null)
		{
			FragmentTransaction loFragmentTransaction = loFragmentManager.beginTransaction();
			loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			loFragmentTransaction.add(R.id.container_fragment_record, getMainFragment(poActivity,poActivity.getRecordIdentifier()));
			loFragmentTransaction.commit();
		}
	}
	
	@Override
	public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId)
	{
		Fragment loFragment = new CompanyRemoteRecordFragmentV4();
		Bundle loArguments = new Bundle();
		// Arguments carry the record id under the extra key used elsewhere, and they survive
		// fragment recreation.
		loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
		loFragment.setArguments(loArguments);
		return(loFragment);
	}
}
