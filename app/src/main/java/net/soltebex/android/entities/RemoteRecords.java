/*
 * Extends a remote record into a collection: besides its own fields it holds an ordered list of
 * child records, a layout id for the items and a list of item actions. Parcelling extends the
 * parent's format by writing the base record first, then the items layout, the child records and
 * the item actions, which the Parcel constructor reads back in that order. toAdapter hands the
 * collection itself to DynamicRecordAdapter.
 */
package net.soltebex.android.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.soltebex.android.action.IItemAction;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.layout.DynamicRecordAdapter;

public class RemoteRecords<T extends RemoteRecord> extends RemoteRecord implements IRemoteStructs {
    /**
     * Needed because readParcelable looks up CREATOR on the written class; type arguments are
     * erased, so every instance comes back as RemoteRecords<RemoteRecord>.
     */
    public static final Parcelable.Creator<RemoteRecords> CREATOR = new Parcelable.Creator<RemoteRecords>() {
        @Override
        public RemoteRecords createFromParcel(final Parcel poParcel) {
            return new RemoteRecords<RemoteRecord>(poParcel);
        }

        @Override
        public RemoteRecords[] newArray(final int piSize) {
            return new RemoteRecords[piSize];
        }
    };

    /**
     * Final and created at construction, so it is never null; the Parcel constructor fills this
     * same list.
     */
    protected final List<T> coRecords = new ArrayList<T>();

    protected String cSItemsLayoutId;

    protected ArrayList<IItemAction> coItemActions;

    public RemoteRecords() {
        super();
    }

    /**
     * super(poParcel) must run first because the base record's data precede this class's data in
     * the Parcel.
     */
    protected RemoteRecords(final Parcel poParcel) {
        super(poParcel);

        this.cSItemsLayoutId = poParcel.readString();
        poParcel.readList(this.coRecords, RemoteRecord.class.getClassLoader());
        this.coItemActions = poParcel.readArrayList(IItemAction.class.getClassLoader());
    }

    /* *****************************************************************************************************************************************************************************
     * CONSTRUCTEURS
     * ***************************************************************************************************************************************************************************** */

    public RemoteRecords(final IIdentifier poId) {
        super(poId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getItemsLayoutId() {
        return this.cSItemsLayoutId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setItemsLayoutId(final String pSLayoutId) {
        this.cSItemsLayoutId = pSLayoutId;
    }

    public int getItemActionsCount() {
        return this.coItemActions == null ? 0 : this.coItemActions.size();
    }

    public boolean hasItemActions() {
        return this.coItemActions != null;
    }

    public void addItemAction(final IItemAction poAction) {
        if (this.coItemActions == null) {
            // Created lazily with room for 4 entries, so hasItemActions is false until the first
            // call.
            this.coItemActions = new ArrayList<IItemAction>(4);
        }

        this.coItemActions.add(poAction);
    }

    /**
     * Returns null for an index outside the list or when no item action exists, unlike getRecord,
     * which throws.
     */
    public IItemAction getItemAction(final int piIndex) {
        IItemAction loAction = null;
        if (this.coItemActions != null) {
            try {
                loAction = this.coItemActions.get(piIndex);
            } catch (IndexOutOfBoundsException e) {
                // Index hors limites : aucune action
            }
        }
        return loAction;
    }

    /**
     * Ajout d'un record dans le field collection
     * 
     * @param poRecord
     *            record a ajouter
     */
    public void addRecord(final T poRecord) {
        this.coRecords.add(poRecord);
    }

    /**
     * Récupère le record a l'index donné
     * 
     * @param piIndex
     *            index du record
     * @return Un record
     */
    public T getRecord(final int piIndex) {
        return this.coRecords.get(piIndex);
    }

    /**
     * Taille de la collection
     * 
     * @return la taille
     */
    public int size() {
        return this.coRecords.size();
    }

    @Override
    public void writeToParcel(final Parcel poDest, final int piFlags) {
        // Order matters here: base data, then the items layout, records and item actions, as the
        // constructor expects.
        super.writeToParcel(poDest, piFlags);

        poDest.writeString(this.cSItemsLayoutId);
        poDest.writeList(this.coRecords);
        poDest.writeList(this.coItemActions);
    }

    public ListAdapter toAdapter(final Context poContext) {
        return new DynamicRecordAdapter(this);
    }

}
