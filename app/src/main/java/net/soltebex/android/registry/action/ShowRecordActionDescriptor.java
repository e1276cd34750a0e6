/*
 * Describes the show-record action plug-in, named "showrecord". It builds ShowRecordActionV11 on
 * Honeycomb (API 11) or later and ShowRecordActionV4 below that, typing each new instance with the
 * name. getPluginClass repeats the level check, so it reports the class that getPlugin builds on
 * the same device.
 */
package net.soltebex.android.registry.action;

import android.os.Build;

import net.soltebex.android.action.IAction;
import net.soltebex.android.action.ShowRecordActionV11;
import net.soltebex.android.action.ShowRecordActionV4;

/**
 * Class <code>ShowRecordActionDescriptor</code> is the 
 * <code>ShowRecordAction</code> plug-in descriptor
 * 
 */
public class ShowRecordActionDescriptor extends ActionDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getName()
	 */
	@Override
	public String getName() {
		return "showrecord";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IActionDescriptor#getPlugin()
	 */
	@Override
	public IAction getPlugin() {
		IAction loAction;
		// SDK_INT 11 and above selects V11, and lower levels select V4.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	loAction = new ShowRecordActionV11();
			
	    } else {
	    	loAction = new ShowRecordActionV4();
	    }
		loAction.setType(getName());
	    
	    return loAction;
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IAction> getPluginClass() {
		// This must match the condition in getPlugin so the class and the instance agree.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? ShowRecordActionV11.class : ShowRecordActionV4.class;
	}

}
