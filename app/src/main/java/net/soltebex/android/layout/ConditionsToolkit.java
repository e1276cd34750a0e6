/*
 * Selects the sub-record to display by screen orientation. The collection's own orientation
 * condition is checked first. Then the first sub-record whose condition matches is returned, and
 * an absent condition always counts as a match.
 */
package net.soltebex.android.layout;

import android.app.Activity;
import android.content.res.Configuration;

import net.soltebex.android.entities.AdSubRemoteRecord;
import net.soltebex.android.entities.AdSubRemoteRecords;

public final class ConditionsToolkit
{
	private ConditionsToolkit()
	{
		// Non instantiable class.
	}
	
	public static AdSubRemoteRecord getEligibleRecord(AdSubRemoteRecords poRecords, Activity poActivity)
	{
		// A mismatch on the list-level condition returns null without checking any sub-record.
		if(ConditionsToolkit.checkOrientation(poActivity, poRecords.getCondition("orientation")))
		{
			int liSize = poRecords.size();
		
			// The first match in index order wins; in portrait, records with conditions
			// [landscape, none] yield the second one.
			for(int i = 0;i < liSize;i++)
			{
				AdSubRemoteRecord loRecord = poRecords.getRecord(i);
				if(ConditionsToolkit.checkOrientation(poActivity, loRecord.getCondition("orientation")))
				{
					return(loRecord);
				}
			}
			// Returns null when no sub-record matches, the same result as a list-level mismatch.
			return(null);
		}
		return(null);
	}
	
	private static boolean checkOrientation(Activity poActivity, String pSOrientationCondition)
	{
		// A null condition matches every orientation.
		if(pSOrientationCondition != null)
		{
			switch(poActivity.getResources().getConfiguration().orientation)
			{
				case Configuration.ORIENTATION_PORTRAIT:
				// Undefined and square orientations are treated as portrait, and comparisons
				// ignore case.
				case Configuration.ORIENTATION_UNDEFINED:
				case Configuration.ORIENTATION_SQUARE:
					return("portrait".equalsIgnoreCase(pSOrientationCondition));
			
				case Configuration.ORIENTATION_LANDSCAPE:
					return("landscape".equalsIgnoreCase(pSOrientationCondition));
			}
		}
		return(true);
	}	
}
