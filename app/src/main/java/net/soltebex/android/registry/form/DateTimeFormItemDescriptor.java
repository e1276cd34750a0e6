package net.soltebex.android.registry.form;

import net.soltebex.android.form.DateTimeFormItem;
import net.soltebex.android.form.IFormItem;

/**
 * Class <code>DateTimeFormItemDescriptor</code> is the 
 * <code>DateTimeFormItem</code> plug-in descriptor
 * 
 */
public class DateTimeFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// One word, not "date" followed by "time"; the group comes from FormItemDescriptor.
		return "datetime";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new DateTimeFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return DateTimeFormItem.class;
	}

}
