/*
 * Builds the main fragment for form pages on the native fragment API. getMainFragment creates a
 * new FormRemoteRecordFragment and places the record identifier in its arguments Bundle.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.FormRemoteRecordFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormPageLayout extends BasePageLayoutV11 {

    @Override
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
	Fragment loFragment;
	Bundle loArguments;
	
	loFragment = new FormRemoteRecordFragment();
	loArguments = new Bundle();
	// Passing the identifier through setArguments keeps it in the Bundle that the framework
	// retains when it re-creates the fragment, which a constructor argument would not survive.
	loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
	loFragment.setArguments(loArguments);
	
	return loFragment;
    }    
}
