/*
 * Describes the text select form item plug-in, named "list_text". Each getPlugin call returns a
 * new TextSelectFormItem. Version, aliases and group come from FormItemDescriptor.
 */
package net.soltebex.android.registry.form;

import net.soltebex.android.form.IFormItem;
import net.soltebex.android.form.TextSelectFormItem;

/**
 * Class <code>TextSelectFormItemDescriptor</code> is the 
 * <code>TextSelectFormItem</code> plug-in descriptor
 * 
 */
public class TextSelectFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// This name has an underscore and does not follow the class name, unlike "select" or
		// "text", so it has to be matched exactly.
		return "list_text";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// Each call builds its own item, so separate fields never share one instance.
		return new TextSelectFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		return TextSelectFormItem.class;
	}

}
