/*
 * Describes the page layout registered as "externalweb", selecting its implementation from the
 * running Android API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.ExternalWebPageLayout;
import net.soltebex.android.layout.ExternalWebPageLayoutV4;
import net.soltebex.android.layout.IPageLayout;

/**
 * External web page layout plugin descriptor
 * 
 */
public class ExternalWebPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "externalweb";
	}

	/**
	 * API 11 (Honeycomb) or later returns ExternalWebPageLayout; an API 10 device returns
	 * ExternalWebPageLayoutV4.
	 */
	@Override
	public IPageLayout getPlugin() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new ExternalWebPageLayout() : new ExternalWebPageLayoutV4();
	}

	/**
	 * Mirrors getPlugin's version test so that the class and the instance agree.
	 */
	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? ExternalWebPageLayout.class : ExternalWebPageLayoutV4.class;
	}

}
