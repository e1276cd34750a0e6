/*
 * Provides a list-and-detail page: setActivityView inflates the list layout, adds a list fragment
 * and, when the inflated layout has a record container, an empty placeholder for the detail pane.
 * openRecord hands records to base-class helpers aimed at that record container, and
 * refreshFragments asks the fragments in both containers to reload. These methods work on the
 * containers that setActivityView puts on screen.
 */
package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.EmptyFragment;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;
import net.soltebex.android.layout.fragment.ListRemoteRecordFragment;

/**
 * Gestion d'une liste + Détail, l'élément sélectionné étant affiché dans un
 * conteneur séparé
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListPageLayout extends BasePageLayoutV11 {

    /**
     * Checks if the layout can be swiped
     * 
     * @return boolean true or false
     */
    @Override
    public boolean isSwipable() {
        // Swiping between records is not offered by this layout.
        return false;
    }

    /**
     * Gets the xml layout defining the page
     * 
     * @return The layout resource identifier
     */
    protected int getListLayoutResource() {
        // Subclasses may return another layout; it needs container_fragment_list and may have
        // container_fragment_record.
        return R.layout.activity_layout_list;
    }

    /**
     * Définit la vue associée à l'
     * {@link net.soltebex.android.layout.IPageLayout}
     * 
     * @param theActivity
     *            {@link net.soltebex.android.app.IRemoteRecordActivity}
     *            activité associée
     */
    @Override
    public void setActivityView(IRemoteRecordActivity theActivity) {
        Activity anActivity = (Activity) theActivity;
        LayoutInflater aInflater = (LayoutInflater) anActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View aView = aInflater.inflate(getListLayoutResource(), null);

        anActivity.setContentView(aView);
        FragmentManager aFragmentManager = anActivity.getFragmentManager();

        // Fragments the FragmentManager has restored, as after a configuration change, are kept
        // rather than added twice.
        boolean needListFragment = aFragmentManager
                .findFragmentById(R.id.container_fragment_list) == null;
        // The placeholder is added only when the inflated layout has a record container, so a
        // single-pane layout gets the list alone.
        boolean needRecordFragment = aFragmentManager
                .findFragmentById(R.id.container_fragment_record) == null
                && aView.findViewById(R.id.container_fragment_record) != null;

        // Both missing fragments are added in one transaction with an open transition; when
        // neither is missing no transaction is started.
        if (needListFragment || needRecordFragment) {
            FragmentTransaction aTransaction = aFragmentManager
                    .beginTransaction();
            aTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (needListFragment) {
                aTransaction
                        .add(R.id.container_fragment_list,
                                getMainFragment(theActivity,
                                        theActivity.getRecordIdentifier()));
            }
            if (needRecordFragment) {
                // The empty fragment fills the detail pane until a record is opened there.
                aTransaction.add(R.id.container_fragment_record,
                        new EmptyFragment());
            }
            aTransaction.commit();
        }
    }

    @Override
    public boolean canBeEmbeddedInClientFragment() {
        return false;
    }

    /**
     * Créé le fragment représentant la vue principale
     */
    @Override
    public Fragment getMainFragment(IRemoteRecordActivity theActivity,
            IIdentifier theId) {
        Fragment aFragment = new ListRemoteRecordFragment();
        Bundle aBundle = new Bundle();
        // The identifier goes in under the same extra key that LayoutToolkit.showRecord puts on
        // intents.
        aBundle.putParcelable("net.soltebex.android:extra_record_id", theId);
        aFragment.setArguments(aBundle);
        return aFragment;
    }

    @Override
    public int openRecord(Activity theContext, RemoteRecord theRecord) {
        // Records open in the detail container; the int result is whatever the base helper
        // returns.
        return showRecordInFragment(theContext,
                R.id.container_fragment_record, theRecord);
    }

    @Override
    public int openRecord(Activity theContext,
            RemoteRecords<RemoteRecord> theRecords, int thePosition) {
        return showRecordInFragmentAt(theContext,
                R.id.container_fragment_record, theRecords, thePosition);
    }

    @Override
    public void refreshFragments(Activity theContext) {
        FragmentManager aFragmentManager = theContext.getFragmentManager();

        // The detail fragment is refreshed before the list; a fragment that does not implement
        // IRemoteRecordFragment, or an empty container, is left alone.
        Fragment aRecordFragment = aFragmentManager
                .findFragmentById(R.id.container_fragment_record);
        if (aRecordFragment != null
                && aRecordFragment instanceof IRemoteRecordFragment) {
            ((IRemoteRecordFragment) aRecordFragment).refreshData();
        }

        Fragment aListFragment = aFragmentManager
                .findFragmentById(R.id.container_fragment_list);
        if (aListFragment != null
                && aListFragment instanceof IRemoteRecordFragment) {
            ((IRemoteRecordFragment) aListFragment).refreshData();
        }
    }

}
