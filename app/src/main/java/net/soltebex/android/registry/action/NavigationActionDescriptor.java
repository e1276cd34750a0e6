/*
 * Describes the navigation action plug-in, named "navigation". It chooses NavigationActionV11 on
 * Honeycomb (API 11) or later and NavigationActionV4 below that. Each getPlugin call builds a new
 * action typed with the name, and getPluginClass reports the class that getPlugin would build on
 * the same device.
 */
package net.soltebex.android.registry.action;

import android.os.Build;

import net.soltebex.android.action.IAction;
import net.soltebex.android.action.NavigationActionV11;
import net.soltebex.android.action.NavigationActionV4;

/**
 * Class <code>NavigationActionDescriptor</code> is the 
 * <code>NavigationAction</code> plug-in descriptor
 * 
 */
public class NavigationActionDescriptor extends ActionDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getName()
	 */
	@Override
	public String getName() {
		return "navigation";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getPlugin()
	 */
	@Override
	public IAction getPlugin() {
		IAction loAction;
		// SDK_INT 11 or higher picks V11, and anything lower picks V4.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	loAction = new NavigationActionV11();
			
	    } else {
	    	loAction = new NavigationActionV4();
	    }
		// The type is stamped here so the action carries the descriptor's name.
		loAction.setType(getName());
	    
	    return loAction;
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IAction> getPluginClass() {
		// This must stay the same test as in getPlugin, or the reported class will differ from the
		// built one.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? NavigationActionV11.class : NavigationActionV4.class;
	}

}
