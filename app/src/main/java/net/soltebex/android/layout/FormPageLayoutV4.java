/*
 * Support-library counterpart of FormPageLayout. getMainFragment builds a
 * FormRemoteRecordFragmentV4 and stores the record identifier in its arguments Bundle.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.FormRemoteRecordFragmentV4;

@TargetApi(Build.VERSION_CODES.DONUT)
public class FormPageLayoutV4 extends BasePageLayoutV4 {

    @Override
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
	android.support.v4.app.Fragment loFragment;
	Bundle loArguments;
	
	loFragment = new FormRemoteRecordFragmentV4();
	loArguments = new Bundle();
	// This is the same key literal FormPageLayout uses, so both fragment flavors receive the
	// identifier under one name; changing it in only one layout would split them.
	loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
	loFragment.setArguments(loArguments);
	
	return loFragment;
    }
}
