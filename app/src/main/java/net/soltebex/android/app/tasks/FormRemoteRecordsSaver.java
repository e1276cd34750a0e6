/*
 * Saves a form in the background and reports the outcome on the UI thread. onPreExecute shows a
 * saving dialog. doInBackground commits the form view's values into coCollectedData, finds the DAO
 * for the form's id and sends the collected data. Every path returns a string resource id, and
 * onPostExecute or onCancelled uses it to decide between a success toast that closes the activity
 * and an error dialog.
 */
package net.soltebex.android.app.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.entities.FormRemoteRecords;
import net.soltebex.android.form.FormException;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.dialog.DialogFragmentFactory;
import net.soltebex.android.util.dialog.IDialogFragmentFactory;

// S'occupe d'enregistrer le contenu du formulaire en tâche de fond.
public class FormRemoteRecordsSaver extends AsyncTask<Void, Void, Integer> {
    
    // Attributs
    private final FormRemoteRecords coForm;
    /**
     * Filled by coForm.commit and then passed unchanged to sendRecord. It belongs to this task run
     * only.
     */
    private final HashMap<String, Object>     coCollectedData  = new HashMap<String, Object>();
    private final View coFormRootView;

    // Constructeur
    public FormRemoteRecordsSaver(FormRemoteRecords poForm, View poFormRootView) {
        coForm = poForm;
        coFormRootView = poFormRootView;
    }

    // Taches à effectuer avant l'enregistrement
    @Override
    protected void onPreExecute() {
        // The root view's context must be an Activity, because the dialog factory is given a cast
        // Activity.
        DialogFragmentFactory.getInstance().showSavingDialog((Activity)coFormRootView.getContext());
    }

    @Override
    protected Integer doInBackground(Void... paoParams) {
        try {
            // A FormException stops the save before any DAO lookup and returns its own message
            // resource.
            coForm.commit(coFormRootView, coCollectedData);
        } catch (FormException leForm) {
            Log.e("DiaAppLib", "Form error : " + leForm.toString());
            return leForm.getMessageResource();
        }

        // The DAO is chosen from the registry by the form's identifier. No DAO means an internal
        // form error, not a crash.
        IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoById(coForm.getId());
        if (loDao == null) {
            Log.e("DiaAppLib", "DAO unavailable : " + coForm.getId().toString());
            return R.string.error_form_internal;
        }

        // Interruption du travail
        if (isCancelled()) {
            // Cancellation is checked only at this point. A cancel that arrives after it still
            // lets sendRecord run.
            return R.string.error_form_cancelled;
        }
        
        // On enregistre le record distant
        try {
            // DaoException failures are logged and their message resource becomes the task result.
            loDao.sendRecord(coForm.getId(), coCollectedData);
        } catch (DaoException leDao) {
            Log.e("DiaAppLib", "Unable to save content", leDao);
            return leDao.getMessageResource();
        }

        return R.string.saving_ok;
    }
    
    // Affichage du résultat
    @Override
    protected void onPostExecute(Integer poResult) {
        Activity loParentActivity = (Activity)coFormRootView.getContext();
        IDialogFragmentFactory loDlgFactory = DialogFragmentFactory.getInstance();
        // Supression de la fenetre de progression
        loDlgFactory.dismissDialog(loParentActivity);
        // On vérifie si l'enregistrement des données utilisateur a fonctioné
        if (poResult != null) {
            // The resource id itself signals success. Any other id is treated as an error message
            // to show in a dialog.
            if (poResult == R.string.saving_ok) {
                // The application context is used for the toast, so it does not depend on the
                // activity that finish() is about to close.
                Toast.makeText(DiaappApplication.getInstance(), poResult, Toast.LENGTH_SHORT).show();
                loParentActivity.finish();
            } else {
                DialogFragmentFactory.getInstance().showErrorDialog(loParentActivity, R.string.error_title_generic, poResult);
            }
        }
    }
    
    // Interruption et affichage du résultat
    @Override
    protected void onCancelled(Integer poResult) {
        DialogFragmentFactory.getInstance().dismissDialog((Activity)coFormRootView.getContext());
        // onCancelled runs in place of onPostExecute for a cancelled task. It receives
        // doInBackground's return value, and the progress dialog is dismissed before that message
        // is shown.
        Toast.makeText(DiaappApplication.getInstance(), poResult, Toast.LENGTH_SHORT).show();
    }
}
