package net.soltebex.android.registry.form;

import net.soltebex.android.form.IFormItem;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Interface <code>IFormItemDescriptor</code> defines a form item 
 * pluggable resource, which must implements IFormItem.
 * 
 */
public interface IFormItemDescriptor extends IPluginDescriptor<IFormItem> {


}
