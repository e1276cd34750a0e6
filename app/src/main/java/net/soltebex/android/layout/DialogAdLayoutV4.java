package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.entities.AdSubRemoteRecord;
import net.soltebex.android.entities.AdSubRemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.AdFragmentDialogV4;

/**
 * Disposition pour support v4
 *
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class DialogAdLayoutV4 implements IAdLayout {

    public DialogAdLayoutV4() {
        /* Do Nothing */
    }

    /**
     * Same flow as DialogAdLayoutV11, but with the support library. The activity must be a
     * FragmentActivity.
     */
    @Override
    public void configureActivity(final IAdImpl poAdImpl, final IIdentifier poIdentifier,
            final AdSubRemoteRecords poRecords, final Activity poActivity,
            final View poRootView) {

        // The show-once flag lives on poRecords, not on this layout, so every layout instance sees
        // the same state.
        if (!poRecords.hasBeenShownOnce()) {
            AdSubRemoteRecord loEligibleRecord;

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
                // These keys are reused from DialogAdLayoutV11 so both dialog fragments read the
                // same arguments.
                loArgs.putParcelable(DialogAdLayoutV11.PARAM_ID, poIdentifier);
                loArgs.putParcelable(DialogAdLayoutV11.PARAM_AD_SUB_REMOTE_RECORDS, poRecords);
                loArgs.putParcelable(DialogAdLayoutV11.PARAM_AD_IMPL, poAdImpl);

                final DialogFragment loFragment = new AdFragmentDialogV4();
                final Activity loActivity = poActivity;

                loFragment.setArguments(loArgs);

                // Posted to the main looper, so the cast and the transaction run after this method
                // returns. A ClassCastException from a non-FragmentActivity will surface there and
                // not in the caller.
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
                        Fragment loPrev;

                        loManager = ((FragmentActivity) loActivity).getSupportFragmentManager();
                        loTransaction = loManager.beginTransaction();
                        // "dialogpub", as in DialogAdLayoutV11: "dialog" is the tag of the loading
                        // and error dialogs of DialogFragmentFactory.
                        loPrev = loManager.findFragmentByTag("dialogpub");

                        if (loPrev != null) {
                            loTransaction.remove(loPrev);
                        }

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
