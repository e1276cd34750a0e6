/*
 * Describes the page layout registered as "form", choosing its implementation by the running
 * Android API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.FormPageLayout;
import net.soltebex.android.layout.FormPageLayoutV4;
import net.soltebex.android.layout.IPageLayout;

/**
 * Form Layout Plugin descriptor
 * 
 */
public class FormPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "form";
	}

	/**
	 * At API 11 (Honeycomb) or above this is FormPageLayout; at API 10, for example, it is
	 * FormPageLayoutV4.
	 */
	@Override
	public IPageLayout getPlugin() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new FormPageLayout() : new FormPageLayoutV4();
	}

	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? FormPageLayout.class : FormPageLayoutV4.class;
	}

}
