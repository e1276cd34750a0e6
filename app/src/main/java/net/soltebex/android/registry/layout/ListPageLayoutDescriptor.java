/*
 * Describes the page layout registered as "list", choosing its implementation by the running
 * Android API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.layout.ListPageLayout;
import net.soltebex.android.layout.ListPageLayoutV4;

/**
 * List Layout Plugin descriptor
 * 
 */
public class ListPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "list";
	}

	/**
	 * At API 11 (Honeycomb) or above this is ListPageLayout; at API 10, for example, it is
	 * ListPageLayoutV4.
	 */
	@Override
	public IPageLayout getPlugin() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new ListPageLayout() : new ListPageLayoutV4();
	}

	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? ListPageLayout.class : ListPageLayoutV4.class;
	}

}
