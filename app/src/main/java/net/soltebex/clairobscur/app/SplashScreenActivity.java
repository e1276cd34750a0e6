package net.soltebex.clairobscur.app;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import net.soltebex.android.app.DefaultSplashScreenActivity;
import net.soltebex.clairobscur.R;

/**
 * Splashscreen de découverte de l'application (pour android 3+)
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SplashScreenActivity extends DefaultSplashScreenActivity {

    @Override
    protected void onCreate(Bundle poSavedInstanceState) {
        super.onCreate(poSavedInstanceState);
        // findViewById returns null when no view has this id, so the check skips the colour change
        // instead of failing.
        TextView loCopyrightView = (TextView) findViewById(R.id.copyright);
        if (loCopyrightView != null) {
            loCopyrightView.setLinkTextColor(Color.WHITE);
        }
    }

}
