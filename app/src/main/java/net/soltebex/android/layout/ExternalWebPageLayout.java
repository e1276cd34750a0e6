/*
 * Shows an external web page with one ExternalWebRemoteRecordFragment, using framework fragments.
 * The page can be swiped, and getMainFragment passes the record identifier to the fragment through
 * its arguments.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.ExternalWebRemoteRecordFragment;

/**
 * Affichage d'une page web externe avec un unique fragment.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ExternalWebPageLayout extends BasePageLayoutV11 {

    @Override
    public boolean isSwipable() {
        return true;
    }

    @Override
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
        Fragment loFragment;
        Bundle loArguments;

        loFragment = new ExternalWebRemoteRecordFragment();

        loArguments = new Bundle();
        // The key matches the one the directory layouts use. The identifier is stored with
        // putParcelable, so it must be Parcelable.
        loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
        loFragment.setArguments(loArguments);

        return loFragment;
    }
}
