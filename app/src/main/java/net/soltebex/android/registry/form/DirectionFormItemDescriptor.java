package net.soltebex.android.registry.form;

import net.soltebex.android.form.DirectionFormItem;
import net.soltebex.android.form.IFormItem;

/**
 * Class <code>DirectionFormItemDescriptor</code> is the 
 * <code>DirectionFormItem</code> plug-in descriptor
 * 
 */
public class DirectionFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which DirectionFormItem is described; the group comes from
		// FormItemDescriptor.
		return "direction";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new DirectionFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return DirectionFormItem.class;
	}

}
