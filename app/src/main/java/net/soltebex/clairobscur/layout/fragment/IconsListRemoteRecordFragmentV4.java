/*
 * Support-library twin of the framework icons list fragment. It keeps the inherited button styling
 * and adds its own black label shadow.
 */
package net.soltebex.clairobscur.layout.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.Button;

@TargetApi(Build.VERSION_CODES.DONUT)
public class IconsListRemoteRecordFragmentV4 extends
		net.soltebex.android.layout.fragment.IconsListRemoteRecordFragmentV4 {

	public IconsListRemoteRecordFragmentV4() {
		super();
	}

	@Override
	protected void configureButtonStyle(Context poContext, Button poIconButton) {
		super.configureButtonStyle(poContext, poIconButton);
		// Blur radius 1.5 px with a 3 px offset right and 3 px down, unlike the framework
		// variant's 3 px blur shifted 2 px down only.
		poIconButton.setShadowLayer((float) 1.5, 3, 3, Color.BLACK);
	}
}
