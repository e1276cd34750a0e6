package net.soltebex.android.registry.action;

import net.soltebex.android.action.IAction;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Interface <code>IActionDescriptor</code> defines an action 
 * pluggable resource, which must implements IAction.
 * 
 */
public interface IActionDescriptor extends IPluginDescriptor<IAction> {


}
