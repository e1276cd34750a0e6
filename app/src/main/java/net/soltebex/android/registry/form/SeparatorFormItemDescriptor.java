package net.soltebex.android.registry.form;

import net.soltebex.android.form.IFormItem;
import net.soltebex.android.form.SeparatorFormItem;

/**
 * Class <code>SeparatorFormItemDescriptor</code> is the 
 * <code>SeparatorFormItem</code> plug-in descriptor
 * 
 */
public class SeparatorFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which SeparatorFormItem is described; the group comes from
		// FormItemDescriptor.
		return "separator";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new SeparatorFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return SeparatorFormItem.class;
	}

}
