/*
 * Describes the page layout registered as "annsoc", choosing its implementation by the running
 * Android API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.CompanyPageLayout;
import net.soltebex.android.layout.CompanyPageLayoutV4;
import net.soltebex.android.layout.IPageLayout;

/**
 * Annuaire Societe Page Layout Plugin descriptor
 * 
 */
public class CompanyPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "annsoc";
	}

	/**
	 * On API 11 (Honeycomb) or later this yields CompanyPageLayout; on API 10, for example, it
	 * yields CompanyPageLayoutV4.
	 */
	@Override
	public IPageLayout getPlugin() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new CompanyPageLayout() : new CompanyPageLayoutV4();
	}

	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? CompanyPageLayout.class : CompanyPageLayoutV4.class;
	}

}
