/*
 * Forwards record events to an IRemoteRecordListener activity on the support-library base class,
 * but reuse and change events are not passed on to the superclass handlers.
 */
package net.soltebex.android.app.tasks;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.fragment.IRemoteRecordListener;

public class ViewPagerLoaderCallbacksV4 extends AbstractRemoteRecordLoaderCallbacksV4 {
    @Override
    protected void onRecordReused(final RemoteRecord poRecord) {
        if (coActivity instanceof IRemoteRecordListener) {
            ((IRemoteRecordListener) coActivity).onRecordReused(poRecord);
        }
    }

    @Override
    protected void onRecordChanged(final RemoteRecord poRecord) {
        // The record is stored through setRecord, in place of the inherited onRecordChanged,
        // before the listener is told it was loaded and then changed.
        setRecord(poRecord);
        if (coActivity instanceof IRemoteRecordListener) {
            final IRemoteRecordListener loListener = ((IRemoteRecordListener) coActivity);
            loListener.onRecordLoaded(poRecord);
            loListener.onRecordChanged(poRecord);
        }
    }

    @Override
    protected void onNeedAuth(final int piMessageResId) {
        if (coActivity instanceof IRemoteRecordListener) {
            if (((IRemoteRecordListener) coActivity).onNeedAuth(piMessageResId)) {
                return;
            }
        }

        super.onNeedAuth(piMessageResId);
    }
}
