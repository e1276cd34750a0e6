/*
 * Forwards record events from the loader callbacks to the hosting activity when it implements
 * IRemoteRecordListener, after the inherited handling has run. For an authentication request, the
 * activity is asked first and can take it over.
 */
package net.soltebex.android.app.tasks;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.fragment.IRemoteRecordListener;

/**
 * Implémentation d'un callback de chargement asynchrone d'enregistrement intervenant dans un contrôleur
 * d'alimentation d'enregistrement dans {@link android.support.v4.view.ViewPager}.
 * @see IRemoteRecordListener
 */
public class ViewPagerLoaderCallbacks extends AbstractRemoteRecordLoaderCallbacks {
    @Override
    protected void onRecordReused(final RemoteRecord poRecord) {
        super.onRecordReused(poRecord);
        if (coActivity instanceof IRemoteRecordListener) {
            ((IRemoteRecordListener) coActivity).onRecordReused(poRecord);
        }
    }

    @Override
    protected void onRecordChanged(final RemoteRecord poRecord) {
        // A changed record is first handled by the superclass, then reported to the listener as
        // loaded and only then as changed.
        super.onRecordChanged(poRecord);
        if (coActivity instanceof IRemoteRecordListener) {
            final IRemoteRecordListener loListener = ((IRemoteRecordListener) coActivity);
            loListener.onRecordLoaded(poRecord);
            loListener.onRecordChanged(poRecord);
        }
    }

    @Override
    protected void onNeedAuth(final int piMessageResId) {
        if (coActivity instanceof IRemoteRecordListener) {
            // A true return means the activity handled the request, so the inherited onNeedAuth is
            // skipped; a false return or a non-listener activity falls through to it.
            if (((IRemoteRecordListener) coActivity).onNeedAuth(piMessageResId)) {
                return;
            }
        }

        super.onNeedAuth(piMessageResId);
    }
}
