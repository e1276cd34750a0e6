/*
 * Declares one hook, configureActivity. It receives an ad implementation, a record identifier, ad
 * sub-records, an activity and that activity's view.
 */
package net.soltebex.android.layout;

import android.app.Activity;
import android.view.View;

import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.entities.AdSubRemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;

public interface IAdLayout {
    public void configureActivity(final IAdImpl poAdImpl, final IIdentifier poRecordId, final AdSubRemoteRecords poSubRemoteRecords, final Activity poActivity, final View poActivityView);
}
