package net.soltebex.android.registry.ads;

import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Interface <code>IAdImplDescriptor</code> defines an ad 
 * pluggable resource, which must implements IAdImpl.
 * 
 */
public interface IAdImplDescriptor extends IPluginDescriptor<IAdImpl> {


}
