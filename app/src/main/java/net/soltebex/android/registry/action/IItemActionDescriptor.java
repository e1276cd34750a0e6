package net.soltebex.android.registry.action;

import net.soltebex.android.action.IItemAction;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Interface <code>IItemActionDescriptor</code> defines an item action 
 * pluggable resource, which must implements IItemAction.
 * 
 */
public interface IItemActionDescriptor extends IPluginDescriptor<IItemAction> {


}
