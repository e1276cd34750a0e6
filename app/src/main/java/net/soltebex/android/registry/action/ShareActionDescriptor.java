/*
 * Describes the share action plug-in, named "share", with three implementations chosen by platform
 * level: ShareActionV14 from Ice Cream Sandwich (API 14), ShareActionV11 from Honeycomb (API 11)
 * through 13, and ShareActionV4 below 11. getPlugin builds a new action typed with the name, and
 * getPluginClass runs the same tiered checks to report the matching class.
 */
package net.soltebex.android.registry.action;

import android.os.Build;

import net.soltebex.android.action.IAction;
import net.soltebex.android.action.ShareActionV11;
import net.soltebex.android.action.ShareActionV14;
import net.soltebex.android.action.ShareActionV4;

/**
 * Class <code>ShareActionDescriptor</code> is the 
 * <code>ShareAction</code> plug-in descriptor
 * 
 */
public class ShareActionDescriptor extends ActionDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getName()
	 */
	@Override
	public String getName() {
		return "share";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getPlugin()
	 */
	@Override
	public IAction getPlugin() {
		IAction loAction;
		// The checks run from the highest level down. SDK_INT 15 matches the first branch, 12 the
		// second and 8 the last. Testing Honeycomb first would send level 14 and above to V11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	loAction = new ShareActionV14();
			
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	loAction = new ShareActionV11();
	    	
	    } else {
	    	loAction = new ShareActionV4();
	    }
		// Every branch's instance gets the type "share".
		loAction.setType(getName());
	    
	    return loAction;
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IAction> getPluginClass() {
		// These are the same three tiers in the same order as getPlugin; add any new level to both
		// methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	return ShareActionV14.class;
			
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	return ShareActionV11.class;
	    	
	    } else {
	    	return ShareActionV4.class;
	    }
	}

}
