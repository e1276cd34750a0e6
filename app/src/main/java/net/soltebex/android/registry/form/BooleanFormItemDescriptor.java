package net.soltebex.android.registry.form;

import net.soltebex.android.form.BooleanFormItem;
import net.soltebex.android.form.IFormItem;

/**
 * Class <code>BooleanFormItemDescriptor</code> is the 
 * <code>BooleanFormItem</code> plug-in descriptor
 * 
 */
public class BooleanFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which BooleanFormItem is described; the group comes from FormItemDescriptor.
		return "boolean";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new BooleanFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return BooleanFormItem.class;
	}

}
