/*
 * Describes the multiple-choice select form item plug-in, named "selectmultiple". Each getPlugin
 * call returns a new MultipleSelectFormItem. Version, aliases and group come from
 * FormItemDescriptor.
 */
package net.soltebex.android.registry.form;

import net.soltebex.android.form.IFormItem;
import net.soltebex.android.form.MultipleSelectFormItem;

/**
 * Class <code>MultipleSelectFormItemDescriptor</code> is the 
 * <code>MultipleSelectFormItem</code> plug-in descriptor
 * 
 */
public class MultipleSelectFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// This is distinct from "select", which SelectFormItemDescriptor uses for the
		// single-choice item.
		return "selectmultiple";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is returned per call, so no field state carries over between uses.
		return new MultipleSelectFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		return MultipleSelectFormItem.class;
	}

}
