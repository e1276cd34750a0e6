package net.soltebex.android.app.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.Log;

/**
 * Service supportant l'exécution différée.
 *
 * Après le traitement d'une demande, le service programme une alarme pour sa prochaine exécution
 * si {@link #getDelay()} renvoie un délai positif.
 */
public abstract class TimedIntentService extends IntentService
{
    /**
     * WakeLock partiel à compteur de références, acquis au lancement du service et libéré
     * à la fin du traitement de l'intent.
     */
    private static final PowerManager.WakeLock WAKE_LOCK = ((PowerManager)
            DiaappApplication.getInstance().getSystemService(Context.POWER_SERVICE))
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TimedIntentService.class.getName());

    /* Initialisation du WakeLock */
    static
    {
        // Reference counted and static: every acquire by any subclass needs its own release before
        // the lock actually drops.
        WAKE_LOCK.setReferenceCounted(true);
    }

    /**
     * Constructeur.
     *
     * Active la re-livraison des <code>Intent</code> (cf. {@link #setIntentRedelivery(boolean)}).
     *
     * @param psName Nom du thread de travail de l'{@link IntentService}.
     */
    protected TimedIntentService(final String psName)
    {
        super(psName);
        // A process killed before finishing gets the last intent back, flagged
        // START_FLAG_REDELIVERY.
        setIntentRedelivery(true);
    }

    /**
     * @see IntentService#onStartCommand(Intent, int, int)
     */
    @Override
    public int onStartCommand(final Intent poIntent, final int piFlags, final int piStartId)
    {
        // Un intent re-livré n'est pas passé par runServiceWithLock : le WakeLock est acquis ici
        if ((piFlags & START_FLAG_REDELIVERY) != 0)
        {
            // Keeps acquire and release balanced with the release in onHandleIntent().
            WAKE_LOCK.acquire();
        }
        super.onStartCommand(poIntent, piFlags, piStartId);
        return START_REDELIVER_INTENT;
    }

    /**
     * @see IntentService#onHandleIntent(Intent)
     */
    @Override
    protected final void onHandleIntent(final Intent poIntent)
    {
        try
        {
            onLockedHandleIntent(poIntent);
        }
        finally
        {
            // The guard avoids releasing more times than the lock was acquired, which a
            // reference-counted WakeLock rejects.
            if (WAKE_LOCK.isHeld())
            {
                WAKE_LOCK.release();
            }
        }
    }

    /**
     * Assurer qu'il n'y a pas d'alarme associée à ce service.
     *
     * Enlève les {@link #clearAlarms(Class) alarmes préprogrammées}.
     */
    protected void ensureNoAlarm()
    {
        clearAlarms(getClass());
    }

    /**
     * Traitement d'un intent, WakeLock acquis.
     */
    protected void onLockedHandleIntent(final Intent poIntent)
    {
        // Programmation du prochain déclenchement si un délai est défini
        long llDelay = getDelay();
        // A delay of zero or less schedules nothing, which ends the chain of runs.
        if (llDelay > 0)
        {
            onLockedHandleIntent(poIntent, llDelay);
        }
    }

    /**
     * Traitement d'un intent avec un délai de déclenchement connu : programmation.
     */
    protected void onLockedHandleIntent(final Intent poIntent, final long plDelay)
    {
        // Programmation du prochain déclenchement
        startAlarm(plDelay, getClass(), poIntent);
    }

    /**
     * Return the desired time, in milliseconds, between two successive run of this {@code TimedIntentService}.
     *
     * This method is called from a background thread each time an intent is handled.
     *
     * @return Time desired in milliseconds. Values of 0 or smaller will be ignored.
     */
    protected abstract long getDelay();

    /**
     * Lance le service en acquérant le WakeLock.
     */
    public static void runServiceWithLock(final Context poContext, final Class<? extends TimedIntentService> poService)
    {
        // The intent carries no action or extras, only the service component.
        runServiceWithLock(poContext, new Intent(poContext, poService));
    }

    /**
     * Lance le service en acquérant le WakeLock ; il est libéré à la fin du traitement de l'intent.
     *
     * @param poContext contexte Android.
     * @param poIntent Intent de lancement du service.
     */
    public static void runServiceWithLock(final Context poContext, final Intent poIntent)
    {
        WAKE_LOCK.acquire();
        try
        {
            poContext.startService(poIntent);
        }
        catch (RuntimeException e)
        {
            WAKE_LOCK.release();
            throw e;
        }
    }

    /**
     * Démarrer une alarme pour déclencher un service après un délai passé.
     *
     * @param plDelay Délai en millisecondes
     * @param poService Service à déclencher.
     * @param poIntent Intent traité, dont les extras sont rendus au service déclenché.
     */
    public static void startAlarm(final long plDelay, final Class<? extends TimedIntentService> poService, final Intent poIntent)
    {
        Log.d("DiaAppLib", "Programmation de l'exécution différée d'une alarme");
        Context loContext = DiaappApplication.getInstance();
        AlarmManager loAlarmManager = (AlarmManager) loContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device. Request code 0 and an intent that depends only on the class
        // give one PendingIntent per service, so a new alarm replaces the previous one for that
        // class, extras included.
        loAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + plDelay,
                           PendingIntent.getBroadcast(loContext, 0, getRunServiceIntent(loContext, poService).putExtras(poIntent), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Supprime les alarmes associées au service.
     *
     * @param poService Service dont les alarmes sont à supprimer
     */
    public static void clearAlarms(final Class<? extends TimedIntentService> poService)
    {
        Log.d("DiaAppLib", "Suppression des exécutions différées du service \u00a7", poService);
        Context loContext = DiaappApplication.getInstance();
        AlarmManager loAlarmManager = (AlarmManager) loContext.getSystemService(Context.ALARM_SERVICE);
        // Built exactly like startAlarm()'s PendingIntent, because the cancel only matches an
        // equal intent (action, data, component).
        loAlarmManager.cancel(PendingIntent.getBroadcast(loContext, 0, getRunServiceIntent(loContext, poService), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static Intent getRunServiceIntent(final Context poContext, final Class<? extends TimedIntentService> poService)
    {
        // L'Intent de déclenchement décrit la classe de service à lancer dans son URI.
        // Exemple d'URI décrivant le service : service://com/mycompany/app/services/TimedService
        return new Intent(poContext, OnTimedServiceAlarmReceiver.class)
                .setData(Uri.fromParts("service", "//" + poService.getName().replace('.', '/'), null))
                .setAction(Intent.ACTION_RUN);
    }
}
