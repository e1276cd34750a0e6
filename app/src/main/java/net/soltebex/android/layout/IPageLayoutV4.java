/*
 * Page layout contract for the support library. getMainFragment returns an
 * android.support.v4.app.Fragment. setupLayoutActions takes the net.soltebex.android.view
 * ActionBar plus the activity and record instead of a Menu. getFragmentsIdentifiers returns an int
 * array.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.view.ActionBar;

@TargetApi(Build.VERSION_CODES.DONUT)
public interface IPageLayoutV4 extends IPageLayout {
    public int[] getFragmentsIdentifiers();
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId);
    public void setupLayoutActions(ActionBar poMenu, Activity poActivity, RemoteRecord poItem);
}
