/*
 * Describes the page layout registered as "maplist", choosing its implementation by the running
 * Android API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.GMapListPageLayout;
import net.soltebex.android.layout.GMapListPageLayoutV4;
import net.soltebex.android.layout.IPageLayout;

/**
 * GMap List Layout Plugin descriptor
 * 
 */
public class GMapListPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "maplist";
	}

	/**
	 * The threshold here is API 12 (Honeycomb MR1), not 11: a level 11 device still gets
	 * GMapListPageLayoutV4, while level 12 gets GMapListPageLayout.
	 */
	@Override
	public IPageLayout getPlugin() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? new GMapListPageLayout() : new GMapListPageLayoutV4();
	}

	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? GMapListPageLayout.class : GMapListPageLayoutV4.class;
	}

}
