package net.soltebex.android.registry.form;

import net.soltebex.android.form.HiddenFormItem;
import net.soltebex.android.form.IFormItem;

/**
 * Class <code>HiddenFormItemDescriptor</code> is the 
 * <code>HiddenFormItem</code> plug-in descriptor
 * 
 */
public class HiddenFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which HiddenFormItem is described; the group comes from FormItemDescriptor.
		return "hidden";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new HiddenFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return HiddenFormItem.class;
	}

}
