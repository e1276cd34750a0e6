/*
 * Watches the "notifications_enabled" preference. When it changes, its new boolean value decides
 * whether GCMRegistrationManager registers the application instance or unregisters it. Subclasses
 * can override onNotificationsEnabled to change that reaction.
 */
package net.soltebex.android.util;

import android.content.SharedPreferences;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.services.GCMRegistrationManager;

/**
 * Default implementation for preference changes.
 * 
 */
public class DefaultPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onSharedPreferenceChanged(SharedPreferences poSharedPreferences, String pSKey) {
		// notification enablement
		if ("notifications_enabled".equals(pSKey)) {
			onNotificationsEnabled(poSharedPreferences, pSKey);
		}
	}

	protected void onNotificationsEnabled(SharedPreferences poSharedPreferences, String pSKey) {
		// A missing key reads as false, so a removed preference unregisters.
		if (poSharedPreferences.getBoolean(pSKey, false)) {
			// we enable the notification service
			GCMRegistrationManager.register(DiaappApplication.getInstance());
		} else {
			// notification disabling
			GCMRegistrationManager.unRegister();
		}
	}

}
