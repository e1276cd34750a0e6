/*
 * Provides the page-layout base for the support-library fragment API and mirrors the framework
 * variant. Every Activity it receives must be a FragmentActivity, because fragments come from
 * getSupportFragmentManager. Unlike the framework variant, showRecordAt has no SDK check, so
 * paging depends only on list size and layout swipability. When all records are swipable,
 * ViewPagedRemoteRecordActivityV4 is started with the list id and index. The fragment variants
 * replace an occupied container or fall back to the activity-level display. The only container it
 * reports and refreshes is container_fragment_record.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.app.RemoteRecordActivityV4;
import net.soltebex.android.app.ViewPagedRemoteRecordActivityV4;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;
import net.soltebex.android.util.Log;
import net.soltebex.android.view.ActionBar;

@TargetApi(Build.VERSION_CODES.DONUT)
public abstract class BasePageLayoutV4 extends BasePageLayout implements IPageLayoutV4
{
	public BasePageLayoutV4()
	{
		super();
	}
	
	@Override
	public Class<? extends Activity> getActivityClass()
	{
		// Records shown with this layout open in RemoteRecordActivityV4, the host built on the
		// support library.
		return(RemoteRecordActivityV4.class);
	}
	
	public void setActivityView(IRemoteRecordActivity poActivity)
	{								
		// The same object is used both as an Activity and, below, as a FragmentActivity, so it
		// must be both.
		Activity loActivity = (Activity)poActivity;
		LayoutInflater loInflater = (LayoutInflater)loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loView = loInflater.inflate(R.layout.activity_layout_defaultonefragment, null);
		
		loActivity.setContentView(loView);
		
		// Display record fragment.
		FragmentManager loFragmentManager = ((FragmentActivity)loActivity).getSupportFragmentManager();
		// A restored fragment is already in the container after recreation, so a new one is added
		// only when the container is empty.
		if(loFragmentManager.findFragmentById(R.id.container_fragment_record) == null)
		{
			FragmentTransaction loFragmentTransaction = loFragmentManager.beginTransaction();
			loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			loFragmentTransaction.add(R.id.container_fragment_record, getMainFragment(poActivity,poActivity.getRecordIdentifier()));
			loFragmentTransaction.commit();
		}
	}
	
	@Override
	public int[] getFragmentsIdentifiers()
	{
		// Returns a new one-element array on each call, holding the single container this layout
		// fills.
		return(new int[] {R.id.container_fragment_record});
	}
	
	@Override
	protected void showRecordAt(Activity poActivity, RemoteRecords<RemoteRecord> poRecords, int piPosition)
	{
		// Zero records skip the loop with the flag still true and start the paged activity;
		// exactly one record is shown alone.
		int liRecordsCount = poRecords.size();
			
		// If there is only one record, show an unique record.
		if(liRecordsCount == 1)
		{
			showRecord(poActivity,poRecords.getRecord(piPosition));
			return;
		}
			
		// Check if all the layouts associated to the records are
		// swipables, if not, launch a RemoteRecordActivity instead.
		boolean llAllSwipables = true;		
		// Scans from the last record to the first and stops at the first non-swipable one; a
		// "link" record, an unregistered layout or a layout whose isSwipable is false each clear
		// the flag. A null layout id is skipped.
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
				// The registry must return an IPageLayoutV4 for this id, or the cast throws
				// ClassCastException.
				IPageLayoutV4 loLayout = 
						(IPageLayoutV4)DiaappApplication.getRegistry().getPageLayout(lSRecordLayoutId);												 
					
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
		
		// getId() must return a Parcelable for the extra. FLAG_ACTIVITY_NEW_TASK is added to the
		// launch.
		poActivity.startActivity(new Intent(poActivity, ViewPagedRemoteRecordActivityV4.class)
			    	.putExtra("net.soltebex.android:extra_record_id", (Parcelable) poRecords.getId())
			    	.putExtra("net.soltebex.android:extra_record_index", piPosition)
			    	.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
	
	@Override
	public int showRecordInFragment(Activity poActivity, int piContainerId, RemoteRecord poRecord)
	{
		// Stays -1 unless a replace transaction is committed.
		int liTransactionId = -1;
		
		// Display record fragment.
		FragmentManager loFragmentManager = ((FragmentActivity)poActivity).getSupportFragmentManager();
		// With no fragment in piContainerId there is nothing to swap, so the whole record is shown
		// through showRecord.
		if(loFragmentManager.findFragmentById(piContainerId) == null)
		{
			showRecord(poActivity,poRecord);
		}
		else
		{		
			IPageLayoutV4 loLayout = 
					(IPageLayoutV4)DiaappApplication.getRegistry().getPageLayout(poRecord.getLayoutId());
					
			// Embedding needs both a registered layout and its consent through
			// canBeEmbeddedInClientFragment.
			if((loLayout != null) && loLayout.canBeEmbeddedInClientFragment())
			{					
				FragmentTransaction loFragmentTransaction = loFragmentManager.beginTransaction();
				loFragmentTransaction.replace(piContainerId, 
							loLayout.getMainFragment((IRemoteRecordActivity)poActivity, poRecord.getId()));
				// The back stack entry restores the earlier fragment on Back, and commit then
				// returns that entry's identifier.
				loFragmentTransaction.addToBackStack(null);
				loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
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
		FragmentManager loFragmentManager = ((FragmentActivity)poActivity).getSupportFragmentManager();
		if(loFragmentManager.findFragmentById(piContainerId) == null)
		{
			// Falls back to showRecordAt, so the list is still paged when every layout allows it.
			showRecordAt(poActivity,poRecords,piPosition);
		}
		else
		{		
			// The embedding check uses only the record at piPosition.
			RemoteRecord loRecord = poRecords.getRecord(piPosition);
			IPageLayoutV4 loLayout = 
					(IPageLayoutV4)DiaappApplication.getRegistry().getPageLayout(loRecord.getLayoutId());
					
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
	
	/**
	 * By default no actions are added to the action bar.
	 */
	@Override
	public void setupLayoutActions(ActionBar poActionBar, Activity poActivity, RemoteRecord poRecord)
	{
		// Nothing to setup by default.
	}
	
	@Override
	public void refreshFragments(Activity poActivity)
	{
		// Only container_fragment_record is refreshed, matching getFragmentsIdentifiers; a
		// fragment that is not an IRemoteRecordFragment is left alone.
		FragmentManager loFragmentManager = ((FragmentActivity)poActivity).getSupportFragmentManager();
		Fragment loFragment = loFragmentManager.findFragmentById(R.id.container_fragment_record);
		
		if((loFragment != null) && (loFragment instanceof IRemoteRecordFragment))
		{			
			((IRemoteRecordFragment)loFragment).refreshData();
		}
	}
}
