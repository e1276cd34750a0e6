package net.soltebex.android.layout;

import android.app.Activity;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;

/*
 * 2 implementations use this interface
 *  - BasePageLayoutV11 where the fragment is a native one
 *  - BasePageLayoutV4 where the fragment is a support library one
 */

public interface IPageLayout
    extends ILayout {
    /**
     * Builds the activity content and adds the main fragment when it is missing.
     */
    void setActivityView(IRemoteRecordActivity poActivity);
    void refreshFragments(Activity poActivity);
    int openRecord(Activity poActivity, RemoteRecord poItem);
    int openRecord(android.app.Activity poActivity, RemoteRecords<RemoteRecord> poItems, int piItemPosition);
    /**
     * Whether the page allows swiping between records; map pages return false, icon lists true.
     */
    boolean isSwipable();
    boolean canBeEmbeddedInClientFragment();
    Class<? extends Activity> getActivityClass();
}
