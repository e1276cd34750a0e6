package net.soltebex.android.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.util.Log;

/**
 * Alimentateur dynamique utilisant un layout externe enregistré dans l'application
 */
public class DynamicRecordAdapter extends BaseAdapter {

    protected IViewItemsLayout coItemsLayout;
    protected String cSItemsLayout;
    protected RemoteRecords<? extends RemoteRecord> coRecords;
    /**
     * Null when there are no records or the items layout id is unknown, in which case getCount is
     * 0 and getView returns null.
     */
    protected RemoteRecordEntry[] caoRecords;

    public DynamicRecordAdapter(RemoteRecords<? extends RemoteRecord> poRecords) {
        super();
        setRecords(poRecords);
    }

    /**
     * Null records clear both the array and coRecords before observers are notified.
     */
    public void setRecords(RemoteRecords<? extends RemoteRecord> poRecords) {
        if (poRecords != null) {
            coRecords = poRecords;
            /* On obtient l'id du layout à utiliser pour les données demandées */
            cSItemsLayout = poRecords.getItemsLayoutId();
            /* Puis on récup le layout en question parmi ceux enregistrés auprès de l'application */
            coItemsLayout = DiaappApplication.getRegistry().getViewItemsLayout(cSItemsLayout);

            // For an unknown layout id, caoRecords is null, so the list reports no items while
            // coRecords and cSItemsLayout keep the new values.
            if (coItemsLayout == null) {
                /* En cas d'erreur on log une erreur et on quitte. */
                Log.e("DiaAppLib", "Invalid item layout \u00a7", cSItemsLayout);
                caoRecords = null;
                notifyDataSetChanged();
                return;
            } else {
                /* Sinon on associe chaque record à sa position */
                caoRecords = new RemoteRecordEntry[poRecords.size()];
                // Each entry's id is its position. For 3 records, the loop fills indexes 2, 1, 0
                // with ids 2, 1, 0.
                int liSize = poRecords.size();
                while (liSize-- > 0) {
                    caoRecords[liSize] = new RemoteRecordEntry(liSize, poRecords.getRecord(liSize));
                }
            }
        } else {
            caoRecords = null;
            coRecords = null;
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int piPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return caoRecords == null || caoRecords.length == 0;
    }

    @Override
    public int getCount() {
        return caoRecords == null ? 0 : caoRecords.length;
    }

    @Override
    public Object getItem(int piPosition) {
        // getItem is guarded for null records, but getItemId is not. Both expect a position below
        // getCount.
        return caoRecords == null ? null : caoRecords[piPosition].getRemoteRecord();
    }

    @Override
    public long getItemId(int piPosition) {
        return caoRecords[piPosition].getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int piPosition) {
        // There is a single view type, so any recycled view may come back. getView checks its
        // layout id before reusing it.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int piPosition, View poViewToRecycle, ViewGroup poParent) {
        View loView;
        RemoteRecord loRemoteRecord;

        if (caoRecords == null) {
            loView = null;
        } else {

            loRemoteRecord = caoRecords[piPosition].getRemoteRecord();

            if (poViewToRecycle == null) {
                /* Pas de récup de vue et donc créé la vue. */
                loView = createView(loRemoteRecord, piPosition, poParent);
            } else {
                /*
                 * On ne peut néanmoins pas toujours se servir de la vue réutilisée.
                 */

                /* Tout d'abord on obtient la config associée à la vue réutilisée. */
                ItemViewConfiguration loConfiguration;
                // The tag may be null for a view whose configuration was dropped; such a view is
                // not reused.
                loConfiguration = (ItemViewConfiguration) poViewToRecycle.getTag();

                /*
                 * On vérifie ensuite que la config tag s'applique bien à un layout
                 * de même type.
                 */
                if (loConfiguration != null && loConfiguration.isSameLayout(cSItemsLayout)) {
                    /* Si oui on peut se servir de la vue réutilisée. */
                    loView = poViewToRecycle;
                } else {
                    // The recycled view was made for another items layout, for example after
                    // setRecords changed the layout id. A new view is built and the old view's
                    // configuration is dropped.
                    loView = createView(loRemoteRecord, piPosition, poParent);
                    poViewToRecycle.setTag(null);
                }

            }

            /* Et on lie les données aux éléments de la vue. */
            coItemsLayout.bindFields(loView, coRecords, loRemoteRecord);
        }

        return loView;
    }

    /**
     * Crée une vue suivant le layout fourni.
     *
     * @param poRemoteRecord l'objet RemoteRecord nécessaire à la création de celui-ci.
     * @param piPosition le numéro de la vue.
     * @param poParent le parent de la vue.
     *
     * @return la vue.
     */
    protected View createView(RemoteRecord poRemoteRecord, int piPosition, ViewGroup poParent) {
        View loView;

        /* On créer une nouvelle vue. */
        loView = coItemsLayout.getView(poParent.getContext(), poRemoteRecord);


        // The tag ties the view to its layout id and view holder. getView reads it to decide
        // reuse, and layouts read it in bindFields.
        loView.setTag(getItemConfiguration(loView));
        return loView;
    }

    protected ItemViewConfiguration getItemConfiguration(View poView) {
        // The holder may be null; FormItemsLayout returns none.
        return new ItemViewConfiguration(cSItemsLayout, coItemsLayout.getViewHolder(poView));
    }

    /**
     * Tuple contenant un record avec son identifiant.
     */
    protected class RemoteRecordEntry {

        private final int ciId;
        private final RemoteRecord coRecord;

        public RemoteRecordEntry(int piId, RemoteRecord loRecord) {
            ciId = piId;
            coRecord = loRecord;
        }

        public int getId() {
            return ciId;
        }

        public RemoteRecord getRemoteRecord() {
            return coRecord;
        }
    }
}
