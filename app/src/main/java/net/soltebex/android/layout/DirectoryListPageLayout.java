/*
 * Lays out a directory page as a list fragment plus a record fragment, using the framework
 * fragment manager. setActivityView inflates the page, sets it as the content and adds only the
 * fragments whose containers are empty, so a recreated activity whose manager restored them gets
 * no duplicates. The list fragment receives the record identifier in its arguments. Opening a
 * record targets the record container through base class helpers, and refreshFragments asks the
 * fragments in both containers to reload. The page is neither swipable nor embeddable in a client
 * fragment.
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
import net.soltebex.android.layout.fragment.DirectoryListRemoteRecordFragment;
import net.soltebex.android.layout.fragment.EmptyFragment;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;

/**
 * Disposition pour afficher un répertoire.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DirectoryListPageLayout extends BasePageLayoutV11 {

    @Override
    public boolean isSwipable() {
        return false;
    }

    /**
     * Retourne l'identifiant d'une ressource layout à utiliser afin d'afficher
     * le répertoire.
     *
     * @return l'ID du layout.
     */
    protected int getListLayoutResource() {
        // Subclasses may override this with another layout. setActivityView always adds into
        // container_fragment_list when it is empty, and adds into container_fragment_record only
        // if the inflated view has that id.
        return R.layout.activity_layout_list;
    }

    @Override
    public void setActivityView(IRemoteRecordActivity poActivity) {
        Activity loActivity;
        FragmentTransaction loFragmentTransaction;
        LayoutInflater loInflater;
        FragmentManager loFragmentManager;
        View loView;
        boolean lbNeedListFragment, lbNeedEmptyFragment;

        // The activity passed in must be an Activity, or this cast throws ClassCastException.
        loActivity = (Activity) poActivity;

        /* Chargement de la page XML */
        loInflater = (LayoutInflater) loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loView = loInflater.inflate(getListLayoutResource(), null);

        loActivity.setContentView(loView);

        /* Chargement des fragments. */
        loFragmentManager = loActivity.getFragmentManager();

        // No fragment in the list container, as on a first creation, means the list fragment still
        // has to be added.
        lbNeedListFragment = loFragmentManager.findFragmentById(R.id.container_fragment_list) == null;
        // Both conditions must hold. A single-pane layout without container_fragment_record gets
        // no placeholder, and a restored record fragment is not replaced.
        lbNeedEmptyFragment = (loFragmentManager.findFragmentById(R.id.container_fragment_record) == null)
                && (loView.findViewById(R.id.container_fragment_record) != null);

        // Both additions share one transaction, and nothing is begun or committed when both
        // fragments are already present.
        if (lbNeedListFragment || lbNeedEmptyFragment) {
            loFragmentTransaction = loFragmentManager.beginTransaction();
            loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (lbNeedListFragment) {
                // The list fragment is built for the identifier the activity currently reports.
                loFragmentTransaction.add(R.id.container_fragment_list, getMainFragment(poActivity, poActivity.getRecordIdentifier()));
            }

            if (lbNeedEmptyFragment) {
                loFragmentTransaction.add(R.id.container_fragment_record, new EmptyFragment());
            }

            // commit schedules the transaction rather than running it at once, so the fragments
            // are not attached yet when this method returns.
            loFragmentTransaction.commit();
        }
    }

    @Override
    public boolean canBeEmbeddedInClientFragment() {
        return false;
    }

    /**
     * Retourne le fragment Android associé à cette instance de page.
     *
     * @param poActivity l'activity contenant cette fragment.
     * @param poRecordId l'identifiant du record à afficher.
     * @return le fragment.
     */
    @Override
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
        Bundle loArguments;
        Fragment loListFragment;
        loListFragment = new DirectoryListRemoteRecordFragment();
        loArguments = new Bundle();
        // The same key string is used by the other page layouts' getMainFragment. The identifier
        // must be Parcelable to be stored here.
        loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
        loListFragment.setArguments(loArguments);
        return loListFragment;
    }

    /**
     * Affiche une fiche de record.
     *
     * @param poActivity l'activity.
     * @param poRecord le record.
     * @return l'identifiant de l'action lançant une action.
     */
    @Override
    public int openRecord(Activity poActivity, RemoteRecord poRecord) {
        // The record goes into the right-hand container. The int comes unchanged from the base
        // class helper.
        return showRecordInFragment(poActivity, R.id.container_fragment_record, poRecord);
    }

    @Override
    public int openRecord(Activity poActivity, RemoteRecords<RemoteRecord> poRecords, int piPosition) {
        // Same as above, but the record is chosen by its position in the list given.
        return showRecordInFragmentAt(poActivity, R.id.container_fragment_record, poRecords, piPosition);
    }

    @Override
    public void refreshFragments(Activity poActivity) {
        FragmentManager loFragmentManager;
        Fragment loFragment;
        IRemoteRecordFragment loRemoteRecordFragment;

        loFragmentManager = poActivity.getFragmentManager();
        // The record fragment is refreshed before the list. A container that is empty, or whose
        // fragment does not implement IRemoteRecordFragment, is skipped.
        loFragment = loFragmentManager.findFragmentById(R.id.container_fragment_record);
        if (loFragment != null && loFragment instanceof IRemoteRecordFragment) {
            loRemoteRecordFragment = (IRemoteRecordFragment) loFragment;
            loRemoteRecordFragment.refreshData();
        }

        loFragment = loFragmentManager.findFragmentById(R.id.container_fragment_list);
        if (loFragment != null && loFragment instanceof IRemoteRecordFragment) {
            loRemoteRecordFragment = (IRemoteRecordFragment) loFragment;
            loRemoteRecordFragment.refreshData();
        }
    }
}
