/*
 * Describes the delete action plug-in, named "delete", and picks its implementation by the running
 * platform level: Honeycomb (API 11) or later gets DeleteActionV11, anything older gets
 * DeleteActionV4. getPlugin and getPluginClass use the same test, so the class reported matches
 * the instance built. Version, aliases and group come from ActionDescriptor.
 */
package net.soltebex.android.registry.action;

import android.os.Build;

import net.soltebex.android.action.DeleteActionV11;
import net.soltebex.android.action.DeleteActionV4;
import net.soltebex.android.action.IAction;

/**
 * Class <code>DeleteActionDescriptor</code> is the 
 * <code>DeleteAction</code> plug-in descriptor
 * 
 */
public class DeleteActionDescriptor extends ActionDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getName()
	 */
	@Override
	public String getName() {
		// This string is also set as the type of every action that getPlugin builds.
		return "delete";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getPlugin()
	 */
	@Override
	public IAction getPlugin() {
		IAction loAction;
	    // Devices at SDK_INT 10 take the V4 branch, and those at 11 or higher take the V11 branch.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	loAction = new DeleteActionV11();
	    	
	    } else {
	    	loAction = new DeleteActionV4();
	    }
		// The type is set on each new instance, so every call returns a fresh action typed
		// "delete".
		loAction.setType(getName());
	    
	    return loAction;
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IAction> getPluginClass() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? DeleteActionV11.class : DeleteActionV4.class;
	}

}
