package net.soltebex.clairobscur.app;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import net.soltebex.android.app.DefaultSplashScreenActivityV4;
import net.soltebex.clairobscur.R;

/**
 * Splashscreen de découverte de l'application (pour les versions antérieures à android 3)
 */
public class SplashScreenActivityV4 extends DefaultSplashScreenActivityV4 {

    @Override
    protected void onCreate(Bundle poSavedInstanceState) {
        super.onCreate(poSavedInstanceState);
        TextView loCopyrightView = (TextView) findViewById(R.id.copyright);
        if (loCopyrightView != null) {
            loCopyrightView.setLinkTextColor(Color.WHITE);
        }
    }

}
