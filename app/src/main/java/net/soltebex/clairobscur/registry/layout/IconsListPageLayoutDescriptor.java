/*
 * Builds the icons-list page layouts of the clairobscur package instead of the inherited ones. The
 * device's API level picks the class: from API 11 it is IconsListPageLayout, and below that it is
 * IconsListPageLayoutV4. Both overrides test the same level, so the instance and the reported
 * class always agree.
 */
package net.soltebex.clairobscur.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.IPageLayout;
import net.soltebex.clairobscur.layout.IconsListPageLayout;
import net.soltebex.clairobscur.layout.IconsListPageLayoutV4;

public class IconsListPageLayoutDescriptor extends
		net.soltebex.android.registry.layout.IconsListPageLayoutDescriptor {

	public IconsListPageLayoutDescriptor() {
		super();
	}

	@Override
	public IPageLayout getPlugin() {
		// android.app.Fragment exists only from API 11. getPluginClass must use the same threshold
		// so the class matches the instance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new IconsListPageLayout();
		} else {
			return new IconsListPageLayoutV4();
		}
	}

	@Override
	public Class<? extends IPageLayout> getPluginClass() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return IconsListPageLayout.class;
		} else {
			return IconsListPageLayoutV4.class;
		}
	}
}
