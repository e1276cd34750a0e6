/*
 * Support-library counterpart of the external web page layout: it is swipable, and getMainFragment
 * builds an ExternalWebRemoteRecordFragmentV4 that carries the record identifier in its arguments.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.ExternalWebRemoteRecordFragmentV4;

/**
 * Version supportée depuis le SDK 4.
 *
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class ExternalWebPageLayoutV4 extends BasePageLayoutV4 {

    @Override
    public boolean isSwipable() {
        return true;
    }

    @Override
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
        Fragment loFragment;
        Bundle loArguments;

        loFragment = new ExternalWebRemoteRecordFragmentV4();

        loArguments = new Bundle();
        // The key is the same as in the framework variant. The identifier is stored with
        // putParcelable, so it must be Parcelable.
        loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
        loFragment.setArguments(loArguments);

        return loFragment;
    }
}
