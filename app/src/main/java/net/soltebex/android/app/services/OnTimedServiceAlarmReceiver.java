package net.soltebex.android.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.soltebex.android.util.Log;

/**
 * Receiver déclenché par les alarmes programmées par {@link TimedIntentService}.
 *
 * L'instruction est reçue dans {@link #onReceive(Context, Intent)} avec l'action {@link Intent#ACTION_RUN}
 * et une URI au format <code>service://(nom de classe, '.' remplacés par '/')</code> ; le service décrit
 * est alors lancé, avec les extras reçus, par {@link TimedIntentService#runServiceWithLock(Context, Intent)}.
 */
public class OnTimedServiceAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context poContext, Intent poIntent)
    {
        // Any other action is ignored.
        if (Intent.ACTION_RUN.equals(poIntent.getAction()))
        {
            // L'intent attendu a été reçu pour lancement du service que l'on décrit
            // Exemple d'URI décrivant le service : service://com/mycompany/app/services/TimedService
            Uri loRequestedService = poIntent.getData();
            if (loRequestedService != null)
            {
                String lSServiceClass = loRequestedService.getSchemeSpecificPart().substring(2).replace('/', '.');
                try
                {
                    // Classe de base pour les services lancés par ce receiver
                    Class<TimedIntentService> loTimedBaseClass = TimedIntentService.class;

                    // Récupération de la classe décrite
                    Class<?> loClass = Class.forName(lSServiceClass);

                    // Vérification que la classe décrite hérite de TimedIntentService
                    if (!loTimedBaseClass.isAssignableFrom(loClass))
                    {
                        // Caught below along with ClassNotFoundException, so a bad URI is only
                        // logged.
                        throw new IllegalArgumentException("Service must be a TimedIntentService");
                    }

                    // Lancement du service avec acquisition du WakeLock
                    @SuppressWarnings("unchecked")
                    Class<? extends TimedIntentService> loTimedServiceClass = (Class<? extends TimedIntentService>) loClass;
                    // Acquires the shared WakeLock, which is released once the service has handled
                    // the intent.
                    TimedIntentService.runServiceWithLock(poContext, new Intent(poContext, loTimedServiceClass).putExtras(poIntent));
                }
                catch (Exception lePb)
                {
                    Log.e("DiaAppLib", "Can't launch requested timed service", lePb);
                }
            }
        }
    }
}
