/*
 * Page layout contract for the native fragment API. It adds getMainFragment, which returns an
 * android.app.Fragment for a record identifier, and setupLayoutActions, which takes a Menu and the
 * current record.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.view.Menu;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public interface IPageLayoutV11 extends IPageLayout {
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId);
    public void setupLayoutActions(Menu poMenu, RemoteRecord poItem);
}
