/*
 * Describes the search action plug-in, named "search". It builds SearchActionV11 on Honeycomb (API
 * 11) or later and SearchActionV4 below that, typing each new instance with the name.
 * getPluginClass applies the same level check, so the class it reports and the instance getPlugin
 * returns agree.
 */
package net.soltebex.android.registry.action;

import android.os.Build;

import net.soltebex.android.action.IAction;
import net.soltebex.android.action.SearchActionV11;
import net.soltebex.android.action.SearchActionV4;

/**
 * Class <code>SearchActionDescriptor</code> is the 
 * <code>SearchAction</code> plug-in descriptor
 * 
 */
public class SearchActionDescriptor extends ActionDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getName()
	 */
	@Override
	public String getName() {
		return "search";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getPlugin()
	 */
	@Override
	public IAction getPlugin() {
		IAction loAction;
		// A device at SDK_INT 9 falls to the V4 branch, and one at 11 or higher takes V11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	loAction = new SearchActionV11();
			
	    } else {
	    	loAction = new SearchActionV4();
	    }
		loAction.setType(getName());
	    
	    return loAction;
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IAction> getPluginClass() {
		// This mirrors the branch in getPlugin; keep both in step when changing the threshold.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? SearchActionV11.class : SearchActionV4.class;
	}

}
