package net.soltebex.android.registry.form;

import net.soltebex.android.form.IFormItem;
import net.soltebex.android.form.SnapshotFormItem;

/**
 * Class <code>SnapshotFormItemDescriptor</code> is the 
 * <code>SnapshotFormItem</code> plug-in descriptor
 * 
 */
public class SnapshotFormItemDescriptor extends FormItemDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which SnapshotFormItem is described; the group comes from FormItemDescriptor.
		return "snapshot";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.form.IFormItemDescriptor#getPlugin()
	 */
	@Override
	public IFormItem getPlugin() {
		// A new item is built on each call, and no type is set on it, unlike the actions.
		return new SnapshotFormItem();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IFormItem> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return SnapshotFormItem.class;
	}

}
