package net.soltebex.android.registry.form;

import net.soltebex.android.form.IFormItem;
import net.soltebex.android.form.TimeFormItem;

/**
 * Class <code>TimeFormItemDescriptor</code> is the 
 * <code>TimeFormItem</code> plug-in descriptor
 * 
 */
public class TimeFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Distinct from "datetime", which builds DateTimeFormItem instead.
		return "time";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new TimeFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return TimeFormItem.class;
	}

}
