/*
 * Provides the page-layout base for the framework fragment API. It builds a one-fragment activity
 * screen and chooses how to show a record picked from a list. Showing a record at a list position
 * does one of two things: it falls back to the inherited showRecord, or it starts the paged
 * activity with the list id and index. The choice depends on the SDK level, the list size and
 * whether the registered layout of each record is swipable. The fragment variants swap a new
 * fragment into an occupied container, or fall back to the activity-level display. Concrete
 * layouts such as CompanyPageLayout supply getMainFragment and isSwipable.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.app.RemoteRecordActivity;
import net.soltebex.android.app.ViewPagedRemoteRecordActivity;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;
import net.soltebex.android.util.Log;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BasePageLayoutV11 extends BasePageLayout implements IPageLayoutV11
{		
	public BasePageLayoutV11()
	{
		super();
	}
	
	@Override
	public Class<? extends Activity> getActivityClass()
	{
		// Records shown with this layout open in RemoteRecordActivity, the host built on framework
		// fragments.
		return(RemoteRecordActivity.class);
	}
	
	/**
	 * poActivity must also be an Activity, otherwise the cast below throws ClassCastException.
	 */
	public void setActivityView(IRemoteRecordActivity poActivity)
	{								
		Activity loActivity = (Activity)poActivity;
		LayoutInflater loInflater = (LayoutInflater)loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loView = loInflater.inflate(R.layout.activity_layout_defaultonefragment, null);
		
		loActivity.setContentView(loView);
		
		// Display record fragment.
		FragmentManager loFragmentManager = loActivity.getFragmentManager();
		// When the activity is recreated, the FragmentManager restores the previous fragment into
		// the container, so this check prevents a second one from being added.
		if(loFragmentManager.findFragmentById(R.id.container_fragment_record) == null)
		{
			FragmentTransaction loFragmentTransaction = loFragmentManager.beginTransaction();
			loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The main fragment is built for the record identifier the activity was opened with.
			loFragmentTransaction.add(R.id.container_fragment_record, getMainFragment(poActivity,poActivity.getRecordIdentifier()));
			loFragmentTransaction.commit();
		}
	}
	
	@Override
	protected void showRecordAt(Activity poActivity, RemoteRecords<RemoteRecord> poRecords, int piPosition)
	{
		// Below HONEYCOMB_MR2 the record is always shown alone, whatever the list size.
		if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			// No swipe in Honeycomb.
			showRecord(poActivity,poRecords.getRecord(piPosition));
		}
		else
		{
			// With zero records the loop body never runs, so the flag stays true and the paged
			// activity is started.
			int liRecordsCount = poRecords.size();
			
			// If there is only one record, show the single record.
			if(liRecordsCount == 1)
			{
				showRecord(poActivity,poRecords.getRecord(piPosition));
				return;
			}
			
			// Check if all the layouts associated to the records are
			// swipables, if not, launch a RemoteRecordActivity instead.
			boolean llAllSwipables = true;		
			// Counts down from the last index, checking the flag first, so the scan stops at the
			// first non-swipable record; with 3 records i takes 2, 1, 0. A null layout id leaves
			// the flag unchanged, so such a record does not prevent paging.
			for(int i = liRecordsCount;llAllSwipables && (i-- > 0);)
			{		
				String lSRecordLayoutId = poRecords.getRecord(i).getLayoutId();
				
				// Records of the records list can have link record among their children.
				// In this case, force the display of a non swipable record.
				if("link".equals(lSRecordLayoutId))
				{
					llAllSwipables = false;
				}
				else if(lSRecordLayoutId != null) 
				{			
					// The registry result must implement IPageLayoutV11, or this cast throws
					// ClassCastException.
					IPageLayoutV11 loLayout = 
						(IPageLayoutV11)DiaappApplication.getRegistry().getPageLayout(lSRecordLayoutId);												 
					
					// Cannot find concrete layout, display a non swipable record.
					if(loLayout != null)
					{
						llAllSwipables = loLayout.isSwipable(); 
					}
					else
					{
						llAllSwipables = false;
					}
				}
			}
			
			if(!llAllSwipables)
			{	
				showRecord(poActivity,poRecords.getRecord(piPosition));
				return;
			}
			
			// Launches new activity for view paged records.
			Log.d("DiaAppLib",
					"Launching ViewPagedRemoteRecordActivity to view record §[§]",
					poRecords.getId(),
					piPosition);
			
			// The list id is cast to Parcelable, so getId() must return a Parcelable object. The
			// paged activity receives the list id and the start index under these two extra keys.
			poActivity.startActivity(new Intent(poActivity, ViewPagedRemoteRecordActivity.class)
		    	.putExtra("net.soltebex.android:extra_record_id", (Parcelable) poRecords.getId())
		    	.putExtra("net.soltebex.android:extra_record_index", piPosition)
		    	.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
	
	@Override
	public int showRecordInFragment(Activity poActivity, int piContainerId, RemoteRecord poRecord)
	{		
		// -1 is returned whenever no transaction is committed, which covers both fallback paths.
		int liTransactionId = -1;
		
		// Display record fragment.
		FragmentManager loFragmentManager = poActivity.getFragmentManager();
		// An empty container means there is no fragment to replace, so the record is shown at
		// activity level.
		if(loFragmentManager.findFragmentById(piContainerId) == null)
		{
			showRecord(poActivity,poRecord);
		}
		else
		{		
			IPageLayoutV11 loLayout = 
					(IPageLayoutV11)DiaappApplication.getRegistry().getPageLayout(poRecord.getLayoutId());
			
			// A layout that is unregistered or not embeddable is shown through showRecord instead.
			if((loLayout != null) && loLayout.canBeEmbeddedInClientFragment())
			{					
				FragmentTransaction loFragmentTransaction = loFragmentManager.beginTransaction();
				loFragmentTransaction.replace(piContainerId, 
							loLayout.getMainFragment((IRemoteRecordActivity)poActivity, poRecord.getId()));
				// Adding the transaction to the back stack lets Back return to the fragment it
				// replaced.
				loFragmentTransaction.addToBackStack(null);
				loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				// Because the transaction is on the back stack, commit returns its back stack
				// entry identifier.
				liTransactionId = loFragmentTransaction.commit();
			}
			else
			{
				showRecord(poActivity,poRecord);
			}
		}	
		return(liTransactionId);
	}
	
	@Override
	public int showRecordInFragmentAt(Activity poActivity, int piContainerId, RemoteRecords<RemoteRecord> poRecords, int piPosition)
	{
		int liTransactionId = -1;
		
		// Display record fragment.
		FragmentManager loFragmentManager = poActivity.getFragmentManager();
		if(loFragmentManager.findFragmentById(piContainerId) == null)
		{
			// Falls back to showRecordAt rather than showRecord, so the paging decision still
			// applies.
			showRecordAt(poActivity,poRecords,piPosition);
		}
		else
		{
			// Only the layout of the record at piPosition decides embedding; the other records in
			// the list are not checked.
			RemoteRecord loRecord = poRecords.getRecord(piPosition);
			IPageLayoutV11 loLayout = 
					(IPageLayoutV11)DiaappApplication.getRegistry().getPageLayout(loRecord.getLayoutId());
			
			if((loLayout != null) && loLayout.canBeEmbeddedInClientFragment())
			{					
				FragmentTransaction loFragmentTransaction = loFragmentManager.beginTransaction();
				loFragmentTransaction.replace(piContainerId, 
							loLayout.getMainFragment((IRemoteRecordActivity)poActivity, loRecord.getId()));
				loFragmentTransaction.addToBackStack(null);
				loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				liTransactionId = loFragmentTransaction.commit();
			}
			else
			{
				showRecordAt(poActivity,poRecords,piPosition);
			}
		}
		
		return(liTransactionId);
	}	
		
	@Override
	public void setupLayoutActions(Menu poMenu, RemoteRecord poRecord)
	{
		// Nothing to setup by default.
	}
		
	/**
	 * Refreshes only the fragment in container_fragment_record, and only when it implements
	 * IRemoteRecordFragment; otherwise nothing happens.
	 */
	public void refreshFragments(Activity poActivity)
	{
		FragmentManager loFragmentManager = poActivity.getFragmentManager();
		Fragment loFragment = loFragmentManager.findFragmentById(R.id.container_fragment_record);
		
		if((loFragment != null) && (loFragment instanceof IRemoteRecordFragment))
		{			
			((IRemoteRecordFragment)loFragment).refreshData();
		}
	}
}
