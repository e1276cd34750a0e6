/*
 * Describes the item-level delete plug-in, named "removeItem". It always builds a
 * DeleteItemAction, with no platform-level switch, and each getPlugin call returns a new instance
 * typed with that name. Version, aliases and group come from ItemActionDescriptor.
 */
package net.soltebex.android.registry.action;

import net.soltebex.android.action.DeleteItemAction;
import net.soltebex.android.action.IItemAction;

/**
 * Class <code>DeleteItemActionDescriptor</code> is the 
 * <code>DeleteItemAction</code> plug-in descriptor
 * 
 */
public class DeleteItemActionDescriptor extends ItemActionDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IItemActionDescriptor#getName()
	 */
	@Override
	public String getName() {
		return "removeItem";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.action.IItemActionDescriptor#getPlugin()
	 */
	@Override
	public IItemAction getPlugin() {
		IItemAction loAction = new DeleteItemAction();
	    // The type comes from getName, so renaming the descriptor also changes the type of every
	    // action it builds.
	    loAction.setType(getName());
	    
	    return loAction;
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IItemAction> getPluginClass() {
		return DeleteItemAction.class;
	}

}
