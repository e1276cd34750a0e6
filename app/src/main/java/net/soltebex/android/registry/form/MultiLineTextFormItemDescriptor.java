/*
 * Describes the multi-line text form item plug-in, named "multitext". Each getPlugin call returns
 * a new MultiLineTextFormItem. Version, aliases and group come from FormItemDescriptor.
 */
package net.soltebex.android.registry.form;

import net.soltebex.android.form.IFormItem;
import net.soltebex.android.form.MultiLineTextFormItem;

/**
 * Class <code>MultiLineTextFormItemDescriptor</code> is the 
 * <code>MultiLineTextFormItem</code> plug-in descriptor
 * 
 */
public class MultiLineTextFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// The name is the short "multitext", not the class name, so any lookup by name needs this
		// exact string.
		return "multitext";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A fresh item is built per call, so two form fields of this kind never share one
		// instance.
		return new MultiLineTextFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		return MultiLineTextFormItem.class;
	}

}
