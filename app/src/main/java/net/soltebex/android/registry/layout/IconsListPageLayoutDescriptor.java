/*
 * Describes the page layout registered as "iconslist", choosing its implementation by the running
 * Android API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.layout.IconsListPageLayout;
import net.soltebex.android.layout.IconsListPageLayoutV4;

/**
 * Icons List Layout Plugin descriptor
 * 
 */
public class IconsListPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "iconslist";
	}

	/**
	 * At API 11 (Honeycomb) or above this is IconsListPageLayout; at API 10, for example, it is
	 * IconsListPageLayoutV4.
	 */
	@Override
	public IPageLayout getPlugin() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new IconsListPageLayout() : new IconsListPageLayoutV4();
	}

	/**
	 * Uses the same test as getPlugin.
	 */
	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? IconsListPageLayout.class : IconsListPageLayoutV4.class;
	}

}
