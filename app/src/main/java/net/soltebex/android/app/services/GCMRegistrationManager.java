package net.soltebex.android.app.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.net.MalformedURLException;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.EAppURI;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.util.Log;

/**
 * Classe de gestion de l'enregistrement GCM.
 */
public final class GCMRegistrationManager
{
    /**
     * Constructeur privé.
     */
    private GCMRegistrationManager()
    {
    }

    /**
     * S'enregistrer dans GCM.
     *
     * Utilise {@link #doRegister()} en tâche de fond.
     * Si l'application a besoin de s'enregistrer (pas encore enregistré, token expiré, login changé),
     * démarre cet enregistrement.
     *
     * @param poContext          Contexte Android
     */
    public static void register(Context poContext)
    {
        // On ne fait rien si les notifications sont désactivées
        SharedPreferences loPrefs = DiaappApplication.getPreferences();
        // A missing preference counts as enabled, so registration is attempted until the user
        // explicitly turns notifications off.
        if (!loPrefs.getBoolean("notifications_enabled", true)) {
            return;
        }

        // Pas d'enregistrement si play services n'est pas disponible
        int liStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(DiaappApplication.getInstance());
        // Any status other than SUCCESS stops here, and no registration is attempted.
        if (liStatus != ConnectionResult.SUCCESS)
        {
            if (poContext instanceof Activity)
            {
                // register() is also called from the GCM-Registration worker thread (after a
                // successful unregistration), so the dialog is posted to the main looper instead
                // of being shown directly.
                Handler loHandler = new Handler(Looper.getMainLooper());
                loHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Dialog loErrorDialog = GooglePlayServicesUtil.getErrorDialog(liStatus, (Activity) poContext, 0);
                        loErrorDialog.show();
                    }
                });
                loPrefs.edit().putBoolean("notifications_enabled", false).commit();
            }

            // A non-Activity context returns silently, with no dialog.
            return;
        }

        // Récupération du token d'enregistrement et enregistrement si besoin
        String lSRegistrationId = getRegistrationId();
        // Empty means either no stored id or a stale one, because getRegistrationId() returns ""
        // when the app version changed or the expiry time passed.
        if (lSRegistrationId.length() == 0)
        {
            registerBackground();
        }
        else
        {
            // S'il y a un token d'enregistrement, vérification du login utilisé pour l'enregistrement
            String lSGCMLogin = loPrefs.getString("gcm_login", "");
            String lSLogin = loPrefs.getString("account_login", "");
            // gcm_login is copied from account_login by setRegistrationId(). A mismatch
            // unregisters and then registers again (true).
            if (!lSLogin.equals(lSGCMLogin))
            {
                Log.v("DiaAppLib", "[GCM] Login changed ; renew registration");
                unRegisterBackground(true);
            }
            else
            {
                Log.v("DiaAppLib", "[GCM] Registration ok ; no need to register again\nGCM Id: \u00a7", lSRegistrationId);
                // The flag is set when Diasite could not be told about the id. A new registration
                // is then started on a worker thread, as the stored id may already be unregistered.
                if (loPrefs.getBoolean("gcm_diasite_pending", false))
                {
                    registerBackground();
                }
            }
        }
    }

    /**
     * Forcer un ré-enregistrement.
     */
    public static void reRegister()
    {
        // A stale or expired id counts as no id, so nothing is re-registered in that case.
        if(getRegistrationId().length() != 0)
        {
            unRegisterBackground(true);
        }
    }

    /**
     * Supprimer l'enregistrement GCM.
     */
    public static void unRegister()
    {
        if(DiaappApplication.getPreferences().getString("gcm_registration_id", "").length() != 0)
        {
            unRegisterBackground(false);
        }
    }

    /**
     * Returns the stored id, or "" when none is stored, the stored app version differs, or the
     * expiry time has passed. A stale id is not removed from the preferences.
     */
    private static String getRegistrationId()
    {
        SharedPreferences loPreferences = DiaappApplication.getPreferences();
        String lSRegistrationId = loPreferences.getString("gcm_registration_id", "");
        if (lSRegistrationId.length() == 0)
        {
            Log.v("DiaAppLib", "[GCM] Registration not found.");
            lSRegistrationId = "";
        }
        else
        {
            DiaappApplication loContext = DiaappApplication.getInstance();
            // A missing entry defaults to Integer.MIN_VALUE, which never equals a real version
            // code or the -1 fallback, so it always forces a new registration.
            int liRegisteredVersion = loPreferences.getInt("application_code", Integer.MIN_VALUE);
            int liCurrentVersion = -1;
            try
            {
                liCurrentVersion = loContext.getPackageManager().getPackageInfo(loContext.getPackageName(),
                        0).versionCode;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.e("DiaAppLib", "[GCM] Package not found - \u00a7", e.toString());
            }

            if (liRegisteredVersion != liCurrentVersion || isRegistrationExpired())
            {
                Log.v("DiaAppLib", "[GCM] App version changed or registration expired.");
                lSRegistrationId = "";
            }
        }

        return lSRegistrationId;
    }

    private static boolean isRegistrationExpired()
    {
        // A missing expiry defaults to -1, so the registration is treated as expired.
        final long llExpirationTime = DiaappApplication.getPreferences().getLong("gcm_on_server_expiration_time", -1);
        return System.currentTimeMillis() > llExpirationTime;
    }

    /**
     * Enregistre un identifiant GCM obtenu depuis GCM.
     *
     * @param pSRegistrationId Identifiant communiqué par GCM
     */
    public static void setRegistrationId(String pSRegistrationId)
    {
        DiaappApplication loContext = DiaappApplication.getInstance();
        SharedPreferences loPreferences = DiaappApplication.getPreferences();
        int liAppVersion = -1;
        try
        {
            liAppVersion = loContext.getPackageManager().getPackageInfo(loContext.getPackageName(),
                    0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("DiaAppLib", "[GCM] Package not found - \u00a7", e.toString());
        }

        // For example, now = 1,000,000 ms and a configured 604,800,000 ms give an expiry of
        // 605,800,000 ms.
        final long llExpiryTime = System.currentTimeMillis() + loContext.getConfigurationIntValue("config_gcm_expiry_time_ms");
        Log.v("DiaAppLib", "[GCM] Saving GCM infos on app version \u00a7, with expiry time to \u00a7",
                liAppVersion, llExpiryTime);
        // All fields are written in one commit. The login captured here is the one register()
        // compares against later, and the pending flag is reset because Diasite has accepted this
        // id.
        loPreferences.edit().putString("gcm_registration_id", pSRegistrationId)
                .putInt("application_code", liAppVersion)
                .putString("gcm_login", loPreferences.getString("account_login", ""))
                .putLong("gcm_on_server_expiration_time", llExpiryTime)
                .putBoolean("gcm_diasite_pending", false)
                .commit();
    }

    /**
     * Supprime l'identifiant d'enregistrement de GCM.
     */
    public static void clearRegistrationId()
    {
        SharedPreferences loPreferences = DiaappApplication.getPreferences();
        Log.v("DiaAppLib", "[GCM] Clears GCM infos");
        // application_code and gcm_diasite_pending are left as they are.
        loPreferences.edit().remove("gcm_registration_id")
                .remove("gcm_on_server_expiration_time")
                .remove("gcm_login").commit();
    }

    /**
     * Lance la procédure d'enregistrement GCM dans une tâche de fond.
     */
    private static void registerBackground()
    {
        // Any earlier pending Diasite retry is dropped. The outcome of this attempt sets the flag
        // again if needed.
        DiaappApplication.getPreferences().edit().remove("gcm_diasite_pending").commit();
        new Thread("GCM-Registration")
        {
            @Override
            public void run()
            {
                doRegister();
            }
        }.start();
    }

    /**
     * Procédure d'enregistrement sur GCM.
     *
     * L'enregistrement envoie un identifiant "sender id" qui est associé à un projet GCM dans le fichier de configuration,
     * GCM donne un registration token. En cas de succès, notifie Diasite de l'enregistrement.
     *
     * En cas d'erreur de connexion ou erreur GCM, la notification ne sera pas réessayée plus tard.
     */
    /*package*/ static void doRegister()
    {
        String lSSenderId = DiaappApplication.getInstance().getConfigurationValue("config_gcm_senderid");
        // Logged only; nothing is retried.
        if (lSSenderId == null)
        {
            Log.e("DiaAppLib", "[GCM] Missing GCM sender id in configuration file");
        }
        else
        {
            try
            {
                GoogleCloudMessaging loGCM = GoogleCloudMessaging.getInstance(DiaappApplication.getInstance());
                // Blocking network call, which is why this runs on the GCM-Registration thread.
                String lSRegistrationId = loGCM.register(lSSenderId);
                Log.i("DiaAppLib", "[GCM] Device registered on GCM, GCM id: \u00a7", lSRegistrationId);
                // The id is saved locally only once Diasite accepts it, inside
                // notifyDiasiteOfRegistration().
                notifyDiasiteOfRegistration(DiaappApplication.getInstance(), lSRegistrationId);
            }
            catch (IOException e)
            {
                Log.e("DiaAppLib", "[GCM] Error during registration : \u00a7", e.toString());
            }
        }
    }

    /**
     * Cancels pending retry alarms first. On success it stores the id. On DaoException it sets the
     * pending flag and starts a retry service in REGISTER mode. On MalformedURLException it gives
     * up.
     */
    private static void notifyDiasiteOfRegistration(Context poContext, String pSRegistrationId)
    {
        // Annulation des GCMManageNotificationsService en attente
        TimedIntentService.clearAlarms(GCMManageNotificationsService.class);

        String lSURI = DiaappApplication.getInstance().getAppURI(EAppURI.REGISTER_DEVICE_URI);
        IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoByURI(lSURI);
        if (loDao == null)
        {
            Log.e("DiaAppLib", "[GCM] Can't register device / DAO unavailable : \u00a7", lSURI);
        }
        else
        {
            try
            {
                loDao.registerGCMDevice(lSURI, pSRegistrationId);
                Log.d("DiaAppLib", "[GCM] Device registered on Diasite with id \u00a7", pSRegistrationId);
                setRegistrationId(pSRegistrationId);
            }
            catch (MalformedURLException e)
            {
                // Erreur technique : on ne va pas pouvoir s'enregistrer correctement
                Log.e("DiaAppLib", "[GCM] Can't register device / bad registration URI : \u00a7", lSURI);
            }
            catch (DaoException e)
            {
                // Identifiant GCM non transmis à Diasite, réessayer plus tard
                Log.w("DiaAppLib", "[GCM] Can't register device : \u00a7 - will retry later", e.toString());
                DiaappApplication.getPreferences().edit().putBoolean("gcm_diasite_pending", true).commit();

                // Prévoir de réessayer la procédure d'enregistrement plus tard
                TimedIntentService.runServiceWithLock(poContext, new Intent(Intent.ACTION_SYNC, null,
                                poContext, GCMManageNotificationsService.class)
                                .putExtra("net.soltebex.android:extra_retry_registration_mode", "REGISTER")
                                .putExtra("net.soltebex.android:extra_retry_registration_regid", pSRegistrationId));
            }
        }
    }

    /**
     * Same flag handling as registerBackground(). The flag is set again only if Diasite is
     * unreachable.
     */
    private static void unRegisterBackground(final boolean pbShouldRegisterAfter)
    {
        DiaappApplication.getPreferences().edit().remove("gcm_diasite_pending").commit();
        new Thread("GCM-Registration")
        {
            @Override
            public void run()
            {
                doUnRegister(pbShouldRegisterAfter);
            }
        }.start();
    }

    /**
     * Procédure de suppression de l'enregistrement GCM.
     *
     * Supprime l'enregistrement auprès de GCM. En cas de succès, notifie Diasite de la suppression
     * et se ré-enregistre si demandé.
     *
     * En cas d'erreur de connexion ou erreur GCM, la suppression ne sera pas réessayée plus tard.
     */
    /*package*/ static void doUnRegister(boolean pbShouldRegisterAfter)
    {
        // Read directly rather than through getRegistrationId(), so an expired or version-stale id
        // is still sent to Diasite for removal.
        String lSRegistrationId = DiaappApplication.getPreferences().getString("gcm_registration_id", "");
        try
        {
            GoogleCloudMessaging loGCM = GoogleCloudMessaging.getInstance(DiaappApplication.getInstance());
            loGCM.unregister();
            Log.i("DiaAppLib", "[GCM] Device unregistered on GCM");
            // Diasite is notified only after GCM unregistration succeeds. On IOException the local
            // id is kept.
            notifyDiasiteOfUnregistration(DiaappApplication.getInstance(), pbShouldRegisterAfter, lSRegistrationId);
        }
        catch (IOException e)
        {
            Log.e("DiaAppLib", "[GCM] Error during GCM unregistration : \u00a7", e.toString());
        }
    }

    private static void notifyDiasiteOfUnregistration(Context poContext, boolean pbShouldRegisterAfter,
                                                      String pSRegistrationID)
    {
        // Annulation des GCMManageNotificationsService en attente
        TimedIntentService.clearAlarms(GCMManageNotificationsService.class);

        String lSURI = DiaappApplication.getInstance().getAppURI(EAppURI.UNREGISTER_DEVICE_URI);
        IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoByURI(lSURI);
        if (loDao == null)
        {
            Log.e("DiaAppLib", "[GCM] Can't unregister device / DAO unavailable : \u00a7", lSURI);
        }
        else
        {
            try
            {
                loDao.unregisterGCMDevice(lSURI, pSRegistrationID);
                Log.d("DiaAppLib", "[GCM] Device unregistered on Diasite with id \u00a7", pSRegistrationID);
                // Local data is cleared only after Diasite confirms. register() then finds no id
                // and starts a fresh background registration.
                GCMRegistrationManager.clearRegistrationId();
                if (pbShouldRegisterAfter)
                {
                    register(poContext);
                }
            }
            catch (MalformedURLException e)
            {
                Log.e("DiaAppLib", "[GCM] Can't unregister device / bad unregistration URI : \u00a7", lSURI);
            }
            catch (DaoException e)
            {
                // Identifiant GCM non supprimé de Diasite, réessayer plus tard
                Log.w("DiaAppLib", "[GCM] Can't unregister device : \u00a7 - will retry later", e.toString());
                // The retry service receives the mode UNREGISTER and the id, because the local id
                // is not cleared on this path.
                DiaappApplication.getPreferences().edit().putBoolean("gcm_diasite_pending", true).commit();

                // Prévoir de réessayer la procédure de déenregistrement plus tard
                TimedIntentService.runServiceWithLock(poContext, new Intent(Intent.ACTION_SYNC, null,
                        poContext, GCMManageNotificationsService.class)
                        .putExtra("net.soltebex.android:extra_retry_registration_mode", "UNREGISTER")
                        .putExtra("net.soltebex.android:extra_retry_registration_regid", pSRegistrationID));
            }
        }
    }
}
