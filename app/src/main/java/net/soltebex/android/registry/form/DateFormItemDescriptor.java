package net.soltebex.android.registry.form;

import net.soltebex.android.form.DateFormItem;
import net.soltebex.android.form.IFormItem;

/**
 * Class <code>DateFormItemDescriptor</code> is the 
 * <code>DateFormItem</code> plug-in descriptor
 * 
 */
public class DateFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which DateFormItem is described; the group comes from FormItemDescriptor.
		return "date";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new DateFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return DateFormItem.class;
	}

}
