/*
 * Describes the ad layout registered as "dialog", picking one of two implementations from the
 * device API level.
 */
package net.soltebex.android.registry.layout;

import android.os.Build;

import net.soltebex.android.layout.DialogAdLayoutV11;
import net.soltebex.android.layout.DialogAdLayoutV4;
import net.soltebex.android.layout.IAdLayout;

public class DialogAdLayoutDescriptor extends AdLayoutDescriptor {

	@Override
	public String getName() {
		return "dialog";
	}

	/**
	 * Below API 11 (Honeycomb), for example at level 10, this yields DialogAdLayoutV4; from level
	 * 11 upward it yields DialogAdLayoutV11.
	 */
	@Override
	public IAdLayout getPlugin() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? new DialogAdLayoutV4() : new DialogAdLayoutV11();
	}

	@Override
	public Class<? extends IAdLayout> getPluginClass() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? DialogAdLayoutV4.class : DialogAdLayoutV11.class;
	}

}
