package net.soltebex.android.registry.form;

import net.soltebex.android.form.IFormItem;
import net.soltebex.android.form.TextFormItem;

/**
 * Class <code>TextFormItemDescriptor</code> is the 
 * <code>TextFormItem</code> plug-in descriptor
 * 
 */
public class TextFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Distinct from "multitext" and "list_text", which build other text classes.
		return "text";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new TextFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return TextFormItem.class;
	}

}
