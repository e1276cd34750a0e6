/*
 * Describes the page layout registered as "news", choosing its implementation by the running
 * Android API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.layout.NewsPageLayout;
import net.soltebex.android.layout.NewsPageLayoutV4;

/**
 * News Layout Plugin descriptor
 * 
 */
public class NewsPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "news";
	}

	/**
	 * At API 11 (Honeycomb) or above this is NewsPageLayout; at API 10, for example, it is
	 * NewsPageLayoutV4.
	 */
	@Override
	public IPageLayout getPlugin() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new NewsPageLayout() : new NewsPageLayoutV4();
	}

	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? NewsPageLayout.class : NewsPageLayoutV4.class;
	}

}
