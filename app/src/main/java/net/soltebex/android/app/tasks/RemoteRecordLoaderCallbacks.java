/*
 * Concrete platform loader callbacks that pass each load outcome on to the attached fragment and
 * to the activity when they implement IRemoteRecordListener. On a change, it first runs the
 * server-function check named in the record's metadata. It then stores the record through the base
 * class, notifies the listeners, and sets the action bar's up button from the record's parent
 * identifier. Authentication failures are offered to the listeners before the base handling of
 * dialog or login redirect.
 */
package net.soltebex.android.app.tasks;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;

import net.soltebex.android.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.IRemoteRecordListener;
import net.soltebex.android.util.RequiredFunctionChecker;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RemoteRecordLoaderCallbacks extends AbstractRemoteRecordLoaderCallbacks {
    
    public RemoteRecordLoaderCallbacks() {
        super();
    }
    
    @Override
    protected void onRecordReused(RemoteRecord poRecord) {
        super.onRecordReused(poRecord);
        // The fragment is cast without a type check, so an attached fragment must implement
        // IRemoteRecordListener.
        if (coFragment != null) {
            ((IRemoteRecordListener) coFragment).onRecordReused(poRecord);
        }
        if (coActivity instanceof IRemoteRecordListener) {
            ((IRemoteRecordListener) coActivity).onRecordReused(poRecord);
        }
    }
    
    @Override
    protected void onRecordChanged(RemoteRecord poRecord) {
        // Vérification des fonctions associés cote serveur
        String[] laSRequiredFunctions = poRecord.getMetadata("reqcheckfunction");
        String[] laSOptionnalFunctions = poRecord.getMetadata("optcheckfunction");
        // The checker runs only when at least one of the two metadata lists is present, and its
        // dialogs are attached to the current activity.
        if (laSRequiredFunctions != null || laSOptionnalFunctions != null) {
            RequiredFunctionChecker loFunctionsChecker = new RequiredFunctionChecker(laSRequiredFunctions, laSOptionnalFunctions);
            loFunctionsChecker.setOnFunctionListener(new RequiredFunctionChecker.OnFunctionHandledDialogAdapter(coActivity));
            loFunctionsChecker.doTest();
        }
        
        // The base class stores the record before any listener is notified, so getRecord already
        // returns the new record during those calls.
        super.onRecordChanged(poRecord);
        if (coFragment != null) {
            IRemoteRecordListener loListener = ((IRemoteRecordListener) coFragment);
            // Each listener receives onRecordLoaded and then onRecordChanged, first the fragment
            // and then the activity.
            loListener.onRecordLoaded(poRecord);
            loListener.onRecordChanged(poRecord);
        }
        if (coActivity instanceof IRemoteRecordListener) {
            IRemoteRecordListener loListener = ((IRemoteRecordListener) coActivity);
            loListener.onRecordLoaded(poRecord);
            loListener.onRecordChanged(poRecord);
        }
        
        // Pas de bouton "up" pour le fragment d'enregistrement affiché à côté de la liste
        ActionBar loBar = coActivity.getActionBar();
        // The up setting is left alone only in the two-pane case, where the fragment sits in the
        // record container and a list fragment is present. Otherwise, up is enabled exactly when
        // the record has a parentid, so a record with no parentid hides it.
        if (loBar != null && (coFragment == null || coFragment.getId() != R.id.container_fragment_record
        || coActivity.getFragmentManager().findFragmentById(R.id.container_fragment_list) == null)) {
            IIdentifier loId = poRecord.getMetadata("parentid");
            loBar.setDisplayHomeAsUpEnabled(loId != null);
        }
    }
    
    @Override
    protected void onNeedAuth(int piMessageResId) {
        // Fragment first, then activity. The base handling runs only when neither returns true.
        if ((coFragment == null || !((IRemoteRecordListener) coFragment).onNeedAuth(piMessageResId))
        && (!(coActivity instanceof IRemoteRecordListener) || !((IRemoteRecordListener) coActivity).onNeedAuth(piMessageResId))) {
            super.onNeedAuth(piMessageResId);
        }
    }
}
