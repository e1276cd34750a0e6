package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.entities.AdSubRemoteRecord;
import net.soltebex.android.entities.AdSubRemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.AdFragmentDialogV11;

/**
 * Implémentation du comportement des pubs par le biais d'une fenêtre de
 * dialogue
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DialogAdLayoutV11 implements IAdLayout {

    /**
     * Nom du paramètre identifiant
     */
    public final static String PARAM_ID = "id";
    /**
     * Nom du paramètre avec la liste des records de pub
     */
    public final static String PARAM_AD_SUB_REMOTE_RECORDS = "records";

    /**
     * Nom du paramètre avec l'implémentation de la pub
     */
    public final static String PARAM_AD_IMPL = "impl";

    /**
     * The dialog is shown at most once per AdSubRemoteRecords. The flag is checked here and is set
     * only when an eligible record is found.
     */
    @Override
    public void configureActivity(final IAdImpl poAdImpl, final IIdentifier poIdentifier,
            final AdSubRemoteRecords poRecords, final Activity poActivity,
            final View poRootView) {

        if (!poRecords.hasBeenShownOnce()) {
            AdSubRemoteRecord loEligibleRecord;

            // A null result means no record meets its conditions. Nothing is shown and the flag
            // stays unset, so a later call tries again.
            loEligibleRecord = ConditionsToolkit.getEligibleRecord(poRecords,
                    poActivity);

            /*
             * Si on a trouvé un record éligible on va pouvoir poursuivre le
             * traitement
             */
            if (loEligibleRecord != null) {

                Bundle loArgs;

                /* On met dans le bundle les différents param. */
                loArgs = new Bundle();
                // The keys are the public PARAM_ constants, which DialogAdLayoutV4 also uses, so
                // both dialog fragments receive the same arguments.
                loArgs.putParcelable(PARAM_ID, poIdentifier);
                loArgs.putParcelable(PARAM_AD_SUB_REMOTE_RECORDS, poRecords);
                loArgs.putParcelable(PARAM_AD_IMPL, poAdImpl);

                final DialogFragment loFragment = new AdFragmentDialogV11();
                final Activity loActivity = poActivity;

                loFragment.setArguments(loArgs);

                // The dialog is shown later on the main thread. setHasBeenShownOnce runs right
                // away, before the posted show has executed, so a second call made in between
                // still sees the flag set.
                final Handler loHandler = new Handler(
                        Looper.getMainLooper());

                /*
                 * On poste l'affichage du fragment dans un runnable
                 * exécuté sur le thread principal.
                 */
                loHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        FragmentManager loManager;
                        FragmentTransaction loTransaction;
                        android.app.Fragment loPrev;

                        loManager = loActivity.getFragmentManager();
                        loTransaction = loManager.beginTransaction();
                        // This tag must match the one passed to show() below, so that a dialog
                        // left from an earlier call is removed before the new one is added.
                        loPrev = loManager
                                .findFragmentByTag("dialogpub");

                        if (loPrev != null) {
                            loTransaction.remove(loPrev);
                        }

                        // Putting the transaction on the back stack lets Back undo it, which also
                        // brings back any dialog removed above.
                        loTransaction.addToBackStack(null);

                        // Create and show the dialog.
                        loFragment.show(loTransaction, "dialogpub");
                    }
                });
                
                /* On indique que cette fenêtre aura été montré. */
                poRecords.setHasBeenShownOnce();
            }
        }
    }

}
