package net.soltebex.android.app;

/**
 * These values are the stored preference names. Changing one leaves data saved under the old name
 * unread. PRIVATE_PREF_APP_URI_PREFIX is never used alone: setAppURI and getAppURI append "_" and
 * the EAppURI name, for example "app_uri_REGISTER_DEVICE_URI". When a key is passed to a
 * getConfiguration method of DiaappApplication, a preference saved under it takes precedence.
 * Otherwise the method reads the string, bool or integer resource whose field has exactly the same
 * name, for example R.string.config_locale. Keys with no such resource fall back to null, false or
 * 0. Integer and boolean keys must be saved with the matching type, because the preference read
 * happens outside the guarded resource lookup.
 */
public interface IPreferenceKeys {

    /**
     * Key for preferences to store whether initialisation is done
     */
    String PRIVATE_PREF_INIT_DONE                          = "init_done";

    /**
     * Key for preferences to save private URI Prefix
     */
    String PRIVATE_PREF_APP_URI_PREFIX                     = "app_uri";

    /**
     * Application code saved in preferences
     */
    String PRIVATE_PREF_APP_CODE                           = "application_code";

    /**
     * Application version code saved in preferences
     */
    String PRIVATE_PREF_APP_VERSION                        = "application_version";

    /**
     * Key for preferences to store account login
     */
    String PREF_ACCOUNT_LOGIN                              = "account_login";

    /**
     * Key for preferences to store account password
     */
    String PREF_ACCOUNT_PASSWORD                           = "account_password";

    /**
     * Key for preferences to retrieve configuration key for lang/locale
     */
    String PREF_CONFIG_LOCALE                              = "config_locale";

    /**
     * Key for preferences to retrieve configuration key for authentication uri
     */
    String PREF_CONFIG_AUTH_URI                            = "config_auth_uri";

    /**
     * Key for preferences to retrieve configuration key forced authentication at startup
     */
    String PREF_CONFIG_AUTH_FORCE_AT_STARTUP               = "config_auth_forceatstartup";

    /**
     * Key for preferences to retrieve configuration key for bootstrap current layout
     */
    String PREF_CONFIG_BOOTSTRAP_LAYOUT                    = "config_bootstrap_layout";

    /**
     * Key for preferences to retrieve configuration key for bootstrap current items layout
     */
    String PREF_CONFIG_BOOTSTRAP_ITEMSLAYOUT               = "config_bootstrap_itemslayout";

    /**
     * Key for preferences to retrieve configuration key for bootstrap uri
     */
    String PREF_CONFIG_BOOTSTRAP_URI                       = "config_bootstrap_uri";

    /**
     * Key for preferences to retrieve the web javascript server policy
     */
    String PREF_CONFIG_WEB_JS_SERVERPOLICY                 = "config_web_js_server_policy";

    /**
     * Key for preferences to retrieve default application context in web view
     */
    String PREF_CONFIG_DEFAULT_WEB_CONTEXT                 = "config_web_context";

    /**
     * Key for preferences to setup notifications vibration
     */
    String PREF_NOTIFICATIONS_VIBRATE                      = "notifications_vibrate";

    /**
     * Key for preferences to setup notifications lights
     */
    String PREF_NOTIFICATIONS_LIGHTS                       = "notifications_lights";

    /**
     * Key for preferences to setup notifications sound
     */
    String PREF_NOTIFICATIONS_SOUND                        = "notifications_sound";

    /**
     * Key for preferences to enable notifications
     */
    String PREF_NOTIFICATIONS_ENABLED                      = "notifications_enabled";

    /**
     * Key for preferences to retrieve configuration key for Google Cloud Messaging sender Id
     */
    String PREF_CONFIG_GCM_SENDER_ID                       = "config_gcm_senderid";

    /**
     * Key for preferences to retrieve configuration key for Google Cloud Messaging expiry time
     */
    String PREF_CONFIG_GCM_EXPIRY_TIME_MS                  = "config_gcm_expiry_time_ms";

    /**
     * Key for preferences to retrieve expected login for GCM
     */
    String PRIVATE_PREF_GCM_LOGIN                          = "gcm_login";

    /**
     * Key for preferences to store registration id for GCM
     */
    String PRIVATE_PREF_GCM_REGISTRATION_ID                = "gcm_registration_id";

    /**
     * Key for preferences to store expected expiration time value on server made for GCM
     */
    String PRIVATE_PREF_GCM_ON_SERVER_EXPIRATION_TIME      = "gcm_on_server_expiration_time";

    /**
     * Key for preferences to store if diasite id registration is pending
     */
    String PRIVATE_PREF_GCM_DIASITE_PENDING                     = "gcm_diasite_pending";

    /**
     * Key for preferences to retrieve whether device compass ignores unreliable values
     */
    String PREF_DEVICE_COMPASS_IGNORE_UNRELIABLE_VALUES    = "device_compass_ignore_unreliable_values";

}
