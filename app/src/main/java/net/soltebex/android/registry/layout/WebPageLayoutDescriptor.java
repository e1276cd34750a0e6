/*
 * Describes the page layout registered as "web", choosing its implementation by the running
 * Android API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.layout.WebPageLayout;
import net.soltebex.android.layout.WebPageLayoutV4;

/**
 * Web page layout plugin descriptor
 * 
 */
public class WebPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "web";
	}

	/**
	 * At API 11 (Honeycomb) or above this is WebPageLayout; at API 10, for example, it is
	 * WebPageLayoutV4.
	 */
	@Override
	public IPageLayout getPlugin() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new WebPageLayout() : new WebPageLayoutV4();
	}

	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? WebPageLayout.class : WebPageLayoutV4.class;
	}

}
