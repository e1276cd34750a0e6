/*
 * Describes the page layout registered as "directorylist", selecting its implementation from the
 * running Android API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.DirectoryListPageLayout;
import net.soltebex.android.layout.DirectoryListPageLayoutV4;
import net.soltebex.android.layout.IPageLayout;

/**
 * Directory List Layout Plugin descriptor
 * 
 */
public class DirectoryListPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "directorylist";
	}

	/**
	 * API 11 (Honeycomb) or higher gets DirectoryListPageLayout; an older device, say level 9,
	 * gets DirectoryListPageLayoutV4.
	 */
	@Override
	public IPageLayout getPlugin() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new DirectoryListPageLayout() : new DirectoryListPageLayoutV4();
	}

	/**
	 * Applies the same version test as getPlugin.
	 */
	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? DirectoryListPageLayout.class : DirectoryListPageLayoutV4.class;
	}

}
