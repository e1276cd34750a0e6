/*
 * Styles the icon buttons of the framework icons list fragment. It keeps the inherited button
 * styling and then draws a black shadow under each button's label.
 */
package net.soltebex.clairobscur.layout.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.Button;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IconsListRemoteRecordFragment extends
		net.soltebex.android.layout.fragment.IconsListRemoteRecordFragment {

	public IconsListRemoteRecordFragment() {
		super();
	}

	@Override
	protected void configureButtonStyle(Context poContext, Button poIconButton) {
		// The base styling runs first, and setShadowLayer replaces any earlier shadow, so the
		// shadow below is the one that shows.
		super.configureButtonStyle(poContext, poIconButton);
		// opaque black shadow below the label
		poIconButton.setShadowLayer(3.0F, 0.0F, 2.0F, Color.BLACK);
	}
}
