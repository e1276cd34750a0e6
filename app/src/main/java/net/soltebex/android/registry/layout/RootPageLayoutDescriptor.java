/*
 * Registers the page layout named "root" as an indirection to whichever page layout descriptor the
 * "config_bootstrap_layout" configuration value names.
 */
package net.soltebex.android.registry.layout;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.layout.IPageLayout;

/**
 * Root Layout Plugin descriptor
 * 
 */
public class RootPageLayoutDescriptor extends PageLayoutDescriptor {

	@Override
	public String getName() {
		return "root";
	}

	/**
	 * With the value "list", for example, this returns whatever the descriptor named "list"
	 * builds.
	 */
	@Override
	public IPageLayout getPlugin() {
		String lSRealLayout = DiaappApplication.getInstance().getConfigurationValue("config_bootstrap_layout");
		// A missing value fails fast with IllegalStateException, so a null name is never passed to
		// the registry lookup.
		if (lSRealLayout == null)
			throw new IllegalStateException("Missing main_layout config");
		return DiaappApplication.getRegistry().getPageLayoutDescriptor(lSRealLayout).getPlugin();
	}

	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		String lSRealLayout = DiaappApplication.getInstance().getConfigurationValue("config_bootstrap_layout");
		if (lSRealLayout == null)
			throw new IllegalStateException("Missing main_layout config");
		return DiaappApplication.getRegistry().getPageLayoutDescriptor(lSRealLayout).getPluginClass();
	}

}
