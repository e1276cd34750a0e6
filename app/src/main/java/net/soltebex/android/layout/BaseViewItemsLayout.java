package net.soltebex.android.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.soltebex.android.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;

/**
 * Base for list item layouts. Field ids and view resource ids are paired by index.
 */
public abstract class BaseViewItemsLayout extends BaseLayout implements IViewItemsLayout
{
	public BaseViewItemsLayout()
    {
		super();
    }
	
	/**
	 * getFieldsResources must have at least as many entries as getFieldsId. With 3 fields, indices
	 * 2, 1 and 0 are filled, in that order.
	 */
	public void bindFields(View poView, RemoteRecords<? extends RemoteRecord> poRecords, RemoteRecord poRecord)
	{
		String[] laSFields = this.getFieldsId();
		int[] liFieldsResources = this.getFieldsResources();
		
		for(int i = laSFields.length;i > 0;i--)
		{
			fillView(poView.findViewById(liFieldsResources[i-1]), poRecord, laSFields[i-1]);
		}		
	}
	
	/**
	 * Returns null when the record view is null. Otherwise the record view replaces the
	 * layout_root view of the global layout. If layout_root has no parent, the record view is
	 * returned alone.
	 */
	public View getView(Context poContext, RemoteRecord poRecord, int piGlobalLayoutResource)
    {
		View loLayoutView = this.getView(poContext, poRecord);
		
		if(loLayoutView == null)
		{ 
			return(null);
		}
		
		// Instantiate the global layout provided by the concrete data type.
		// This global layout designates the surrounding layout containing
		// the layout internal to the concrete data type.
		
		LayoutInflater goLayoutInflater = (LayoutInflater)poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				 
		View loGlobalView = 
            goLayoutInflater.inflate(piGlobalLayoutResource, null);
		
		if(loGlobalView != null)
		{
			// Replace the view into the global layout.		
			View loLayoutRoot = loGlobalView.findViewById(R.id.layout_root);
			// The global layout must contain layout_root, or this line throws
			// NullPointerException.
			ViewGroup loLayoutRootParent = (ViewGroup)loLayoutRoot.getParent();
		
			if(loLayoutRootParent != null)
			{
				ViewGroup.LayoutParams loLayoutParams = 
							loLayoutRoot.getLayoutParams();
			
				int liIndexRoot = loLayoutRootParent.indexOfChild(loLayoutRoot);
				loLayoutRootParent.removeViewAt(liIndexRoot);
				// Reusing the placeholder's params and child index gives the record view the size
				// and position the global layout defined.
				loLayoutView.setLayoutParams(loLayoutParams);
				loLayoutRootParent.addView(loLayoutView, liIndexRoot);
			
				return(loGlobalView);
			}
		}
		// The returned view is then the record layout itself.	
		return(loLayoutView);		
	}
}
