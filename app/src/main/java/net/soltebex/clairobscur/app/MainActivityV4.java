/*
 * Main activity variant that never shows an action bar and asks for a fade-in/fade-out transition
 * when it is created.
 */
package net.soltebex.clairobscur.app;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Method;

import net.soltebex.android.app.RemoteRecordActivityV4;

/**
 * Activité avec menu et utilisation du record à distance.
 * 
 * @see RemoteRecordActivityV4
 */
public class MainActivityV4 extends RemoteRecordActivityV4 {

    @Override
    protected void onCreate(Bundle poSavedInstanceState) {
        super.onCreate(poSavedInstanceState);
        try {
            // The method is looked up by reflection, and any failure is ignored so the activity
            // opens with the default transition.
            Method loMethod = Activity.class.getMethod("overridePendingTransition", Integer.TYPE, Integer.TYPE);
            loMethod.invoke(this, android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            // Transitions non disponibles
        }
    }

    @Override
    public boolean isActionBarVisible() {
        // Always false, which hides the action bar for this activity.
        return false;
    }

}
