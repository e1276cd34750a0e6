package net.soltebex.android.registry.form;

import net.soltebex.android.form.IFormItem;
import net.soltebex.android.form.RatingFormItem;

/**
 * Class <code>RatingFormItemDescriptor</code> is the 
 * <code>RatingFormItem</code> plug-in descriptor
 * 
 */
public class RatingFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which RatingFormItem is described; the group comes from FormItemDescriptor.
		return "rating";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new RatingFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return RatingFormItem.class;
	}

}
