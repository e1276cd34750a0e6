package net.soltebex.android.registry.form;

import net.soltebex.android.form.GeoCoordFormItem;
import net.soltebex.android.form.IFormItem;

/**
 * Class <code>GeoCoordFormItemDescriptor</code> is the 
 * <code>GeoCoordFormItem</code> plug-in descriptor
 * 
 */
public class GeoCoordFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which GeoCoordFormItem is described, lower case with no separator.
		return "geocoord";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new GeoCoordFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return GeoCoordFormItem.class;
	}

}
