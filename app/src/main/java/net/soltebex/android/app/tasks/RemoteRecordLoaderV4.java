package net.soltebex.android.app.tasks;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.AsyncTaskLoader;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.util.Log;

/**
 * Loader built on the support library. It keeps the last status it delivered, so a restart hands
 * that status back without loading again.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class RemoteRecordLoaderV4 extends AsyncTaskLoader<RemoteRecordStatus> {

    private final IIdentifier coRecordId;

    /**
     * Holds the last status passed to deliverResult. It is null until the first delivery and again
     * after a reset.
     */
    RemoteRecordStatus coRecordStatus;

    /**
     * Construction d'un loader de chargement asynchrone d'enregistrement distant.
     * @param poContext contexte d'appel
     * @param poRecordId identifiant d'enregistrement
     */
    public RemoteRecordLoaderV4(final Context poContext, final IIdentifier poRecordId) {
        super(poContext);
        coRecordId = poRecordId;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        // A cached status is delivered at once. A background load starts only when nothing is
        // cached.
        if (coRecordStatus != null) {
            // Immediately deliver its results
            deliverResult(coRecordStatus);
        } else {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Clearing the cache makes the next start reload from the DAO.
        coRecordStatus = null;
    }

    @Override
    public RemoteRecordStatus loadInBackground() {
        RemoteRecordStatus loRecordStatus = null;
        // The DAO is looked up from the application registry by record identifier on every load.
        final IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoById(coRecordId);
        // With no DAO the result is null rather than a status, so whoever receives it must accept
        // null.
        if (loDao == null) {
            Log.e("DiaAppLib", "DAO unavailable : " + coRecordId.toString());
        } else {
            // Once the loader is abandoned the fetch is skipped and null is returned.
            if (isAbandoned()) {
                return null;
            }
            try {
                loRecordStatus = new RemoteRecordStatus(loDao.getRecord(coRecordId));
            } catch (final DaoException leDao) {
                Log.e("DiaAppLib", "Unable to load content", leDao);
                // A DAO failure becomes an error status instead of propagating, and keeps the
                // exception's message resource.
                loRecordStatus = new RemoteRecordStatus(leDao);
            }
        }
        return loRecordStatus;
    }

    /**
     * The status is cached even while the loader is stopped, so onStartLoading can deliver it
     * later.
     */
    @Override
    public void deliverResult(final RemoteRecordStatus poRecordStatus) {
        // Cache the data
        coRecordStatus = poRecordStatus;

        // Si le chargement asynchrone est démarré, on lui fournit le nouvel enregistrement
        // S'il est arrêté, le client sera rappelé à nouveau
        if (isStarted()) {
            // On délègue la distribution du résultat à la classe mère
            super.deliverResult(poRecordStatus);
        }
    }
}
