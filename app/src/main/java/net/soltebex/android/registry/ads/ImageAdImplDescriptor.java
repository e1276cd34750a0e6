package net.soltebex.android.registry.ads;

import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.ads.ImageAdImpl;

/**
 * Class <code>ImageAdImplDescriptor</code> is the 
 * <code>ImageAdImpl</code> plug-in descriptor
 * 
 */
public class ImageAdImplDescriptor extends AdImplDescriptor {

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.ads.IAdImplDescriptor#getName()
	 */
	@Override
	public String getName() {
		// Name under which ImageAdImpl is described.
		return "image";
	}
	

	/* (non-Javadoc)
	 * @see net.soltebex.android.registry.ads.IAdImplDescriptor#getPlugin()
	 */
	@Override
	public IAdImpl getPlugin() {
		// A new ad is built on each call; unlike the action descriptors, no type is set on it.
		return new ImageAdImpl();
	}

	/* (non-Javadoc)
	 * @see net.soltebex.android.util.plugin.IPluginDescriptor#getPluginClass()
	 */
	@Override
	public Class<? extends IAdImpl> getPluginClass() {
		// Must stay the class that getPlugin instantiates.
		return ImageAdImpl.class;
	}

}
