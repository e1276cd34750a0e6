/*
 * Background loader that fetches one remote record through the DAO registered for its identifier
 * and wraps the result in a RemoteRecordStatus. The last status is cached in coRecordStatus, so
 * onStartLoading hands it back at once and only forces a fetch when nothing is cached. A reset
 * drops the cache. Results reach the callbacks only while the loader is started.
 */
package net.soltebex.android.app.tasks;

import android.annotation.TargetApi;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Build;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.util.Log;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RemoteRecordLoader extends AsyncTaskLoader<RemoteRecordStatus> {

    private final IIdentifier   coRecordId;
    /**
     * Cached result, reused on every restart until onReset sets it to null.
     */
    RemoteRecordStatus          coRecordStatus;

    public RemoteRecordLoader(Context poContext, IIdentifier poRecordId) {
        super(poContext);
        coRecordId = poRecordId;
    }

    @Override
    protected void onStartLoading() {
        if (coRecordStatus != null) {
            deliverResult(coRecordStatus);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        coRecordStatus = null;
    }

    @Override
    public RemoteRecordStatus loadInBackground() {
        RemoteRecordStatus loStatus = null;
        // If no DAO is registered for the identifier, null is returned, and the callbacks show
        // that as an internal error.
        IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoById(coRecordId);
        if (loDao == null) {
            Log.e("DiaAppLib", "DAO unavailable : " + coRecordId.toString());
            return null;
        }

        // An abandoned loader skips the remote fetch and returns null.
        if (!isAbandoned()) {
            try {
                loStatus = new RemoteRecordStatus(loDao.getRecord(coRecordId));
            } catch (DaoException leDao) {
                Log.e("DiaAppLib", "Unable to load content", leDao);
                // A DAO failure is not thrown. It becomes a failed status carrying the exception's
                // error details.
                loStatus = new RemoteRecordStatus(leDao);
            }
        }
        return loStatus;
    }

    @Override
    public void deliverResult(RemoteRecordStatus poRecordStatus) {
        // The result is cached even while stopped, so the next onStartLoading can deliver it
        // without fetching again.
        coRecordStatus = poRecordStatus;

        if (isStarted()) {
            super.deliverResult(coRecordStatus);
        }
    }
}
