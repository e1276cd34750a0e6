package net.soltebex.android.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.fragment.DirectoryListRemoteRecordFragmentV4;
import net.soltebex.android.layout.fragment.EmptyFragmentV4;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;

/**
 * Gestion d'une liste de records, avec un fragment pour la liste et un
 * fragment pour le record affiché.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class DirectoryListPageLayoutV4 extends BasePageLayoutV4 {

    /**
     * Retourne vrai si la page peut être appelée dans un viewpager pour y être
     * balayée.
     *
     * @return à vrai pour pouvoir swiper.
     */
    @Override
    public boolean isSwipable() {
        return false;
    }

    /**
     * Charge la vue de la page et ajoute les fragments manquants.
     *
     * @param poActivity l'activity.
     */
    @Override
    public void setActivityView(IRemoteRecordActivity poActivity) {
        // Same as DirectoryListPageLayout, with support fragments. The activity must be a
        // FragmentActivity, or the cast below throws ClassCastException.
        Activity loActivity;
        FragmentTransaction loFragmentTransaction;
        LayoutInflater loInflater;
        FragmentManager loFragmentManager;
        View loView;
        boolean lbNeedListFragment, lbNeedEmptyFragment;

        loActivity = (Activity) poActivity;

        /* Chargement de la page XML */
        loInflater = (LayoutInflater) loActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is fixed here; unlike DirectoryListPageLayout, there is no
        // getListLayoutResource hook to change it.
        loView = loInflater.inflate(R.layout.activity_layout_list, null);

        loActivity.setContentView(loView);

        /* Chargement des fragments. */
        loFragmentManager = ((FragmentActivity) loActivity).getSupportFragmentManager();

        // Fragments restored after the activity is recreated are already in the manager. Only a
        // missing list fragment is added, so none is duplicated.
        lbNeedListFragment = loFragmentManager.findFragmentById(R.id.container_fragment_list) == null;
        // The placeholder goes into the record container only when the layout has that container
        // and it is still empty.
        lbNeedEmptyFragment = (loFragmentManager.findFragmentById(R.id.container_fragment_record) == null)
                && (loView.findViewById(R.id.container_fragment_record) != null);

        // A single transaction covers both additions and is skipped when nothing is missing.
        if (lbNeedListFragment || lbNeedEmptyFragment) {
            loFragmentTransaction = loFragmentManager.beginTransaction();
            loFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (lbNeedListFragment) {
                loFragmentTransaction.add(R.id.container_fragment_list, getMainFragment(poActivity, poActivity.getRecordIdentifier()));
            }

            if (lbNeedEmptyFragment) {
                loFragmentTransaction.add(R.id.container_fragment_record, new EmptyFragmentV4());
            }

            loFragmentTransaction.commit();
        }
    }

    @Override
    public boolean canBeEmbeddedInClientFragment() {
        return false;
    }

    /**
     * Retourne le fragment de la liste.
     *
     * @param poActivity l'activity.
     * @param poRecordId l'identifiant du record à afficher.
     * @return le fragment.
     */
    @Override
    public Fragment getMainFragment(IRemoteRecordActivity poActivity, IIdentifier poRecordId) {
        Bundle loArguments;
        Fragment loListFragment;
        loListFragment = new DirectoryListRemoteRecordFragmentV4();
        loArguments = new Bundle();
        // The same key is used by the other page layouts for the record identifier.
        loArguments.putParcelable("net.soltebex.android:extra_record_id", poRecordId);
        loListFragment.setArguments(loArguments);
        return loListFragment;
    }

    @Override
    public int[] getFragmentsIdentifiers() {
        // Both containers this page may fill, list first. The record container can be absent from
        // the inflated layout.
        return new int[]{
                    R.id.container_fragment_list,
                    R.id.container_fragment_record
                };
    }

    /**
     * Affiche le record dans l'activité.
     *
     * @param poActivity l'activity.
     * @param poRecord le record à afficher.
     * @return l'id d'une action si besoin de lancer une activité.
     */
    @Override
    public int openRecord(Activity poActivity, RemoteRecord poRecord) {
        return showRecordInFragment(poActivity, R.id.container_fragment_record, poRecord);
    }

    /**
     * Affiche le record à la position donnée dans la liste des records.
     *
     * @param poActivity l'activité.
     * @param poRecords la liste des records.
     * @param piPosition la position du record.
     * @return l'identifiant de l'action nécessaire au lancement d'une autre
     * activity.
     */
    @Override
    public int openRecord(Activity poActivity, RemoteRecords<RemoteRecord> poRecords, int piPosition) {
        // piPosition is handed on as is; showRecordInFragmentAt decides what an out-of-range
        // position does.
        return showRecordInFragmentAt(poActivity, R.id.container_fragment_record, poRecords, piPosition);
    }

    @Override
    public void refreshFragments(Activity poActivity) {
        FragmentManager loFragmentManager;
        Fragment loFragment;
        IRemoteRecordFragment loRemoteRecordFragment;

        // The record fragment is refreshed before the list. A fragment that is not an
        // IRemoteRecordFragment is left alone.
        loFragmentManager = ((FragmentActivity) poActivity).getSupportFragmentManager();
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
