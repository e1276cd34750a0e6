/*
 * Support-library callbacks that pass each load outcome on to the attached fragment, and to the
 * activity when it implements IRemoteRecordListener. On a change, the required and optional
 * function lists in the record's metadata are checked only while no record is held, which is the
 * first load or after an error or reset has cleared it. The base then stores the record and
 * reloads the actions. Each listener then gets onRecordLoaded followed by onRecordChanged. Auth
 * failures are offered to the listeners before the base handling runs.
 */
package net.soltebex.android.app.tasks;

import android.annotation.TargetApi;
import android.os.Build;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.fragment.IRemoteRecordListener;
import net.soltebex.android.util.RequiredFunctionChecker;

@TargetApi(Build.VERSION_CODES.DONUT)
public class RemoteRecordLoaderCallbacksV4 extends AbstractRemoteRecordLoaderCallbacksV4 {
    
    public RemoteRecordLoaderCallbacksV4() {
        super();
    }
    
    @Override
    protected void onRecordReused(RemoteRecord poRecord) {
        // super reloads the activity's actions before the listeners hear of the reuse.
        super.onRecordReused(poRecord);
        // An attached fragment must implement IRemoteRecordListener or this cast fails. The
        // fragment is always told before the activity.
        if (coFragment != null) {
            ((IRemoteRecordListener) coFragment).onRecordReused(poRecord);
        }
        if (coActivity instanceof IRemoteRecordListener) {
            ((IRemoteRecordListener) coActivity).onRecordReused(poRecord);
        }
    }
    
    @Override
    protected void onRecordChanged(RemoteRecord poRecord) {
        // Vérification des fonctions cote serveur au premier chargement seulement
        if (getRecord() == null) {
            String[] laSRequiredFunctions = poRecord.getMetadata("reqcheckfunction");
            String[] laSOptionnalFunctions = poRecord.getMetadata("optcheckfunction");
            // The check runs when either list is present; the other may be null.
            if (laSRequiredFunctions != null || laSOptionnalFunctions != null) {
                RequiredFunctionChecker loFunctionsChecker = new RequiredFunctionChecker(laSRequiredFunctions, laSOptionnalFunctions);
                loFunctionsChecker.setOnFunctionListener(new RequiredFunctionChecker.OnFunctionHandledDialogAdapter(coActivity));
                loFunctionsChecker.doTest();
            }
        }
        
        // Stores the record and reloads the actions before the listeners run.
        super.onRecordChanged(poRecord);
        if (coFragment != null) {
            IRemoteRecordListener loListener = ((IRemoteRecordListener) coFragment);
            // Both calls fire on every change, the first load included, so listeners see
            // onRecordLoaded each time.
            loListener.onRecordLoaded(poRecord);
            loListener.onRecordChanged(poRecord);
        }
        if (coActivity instanceof IRemoteRecordListener) {
            IRemoteRecordListener loListener = ((IRemoteRecordListener) coActivity);
            loListener.onRecordLoaded(poRecord);
            loListener.onRecordChanged(poRecord);
        }
    }
    
    @Override
    protected void onNeedAuth(int piMessageResId) {
        // Either listener can claim the auth failure by returning true. The base handling runs
        // only if neither does.
        if ((coFragment == null || !((IRemoteRecordListener) coFragment).onNeedAuth(piMessageResId))
        && (!(coActivity instanceof IRemoteRecordListener) || !((IRemoteRecordListener) coActivity).onNeedAuth(piMessageResId))) {
            // The base shows a cancellable dialog for a connection error; otherwise it shows a
            // toast for a positive message id, opens the login activity and finishes the current
            // one.
            super.onNeedAuth(piMessageResId);
        }
    }
}
