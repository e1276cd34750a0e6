/*
 * Holds one remote data record: an identifier, a version stamp, a layout id, a list of actions,
 * three Bundles for field values, metadata and custom data, and optional ad sub-records. Field
 * values are strings keyed by field name. The same Bundle also holds each field's type under
 * "name|type" and cached formatted values under "name|formatstring", "name|formatspanned" and
 * "name|formatint", and putFieldValue clears those caches whenever a value changes. The record
 * travels between components as a Parcelable, so the Parcel constructor must read members in
 * exactly the order writeToParcel writes them. Iterating the record yields field names, with type
 * keys filtered out by an inner iterator.
 */
package net.soltebex.android.entities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.soltebex.android.action.IAction;
import net.soltebex.android.entities.id.IIdentifier;

/**
 * Equality and hashing depend on the version stamp and identifier only, not on field values or
 * metadata.
 */
public class RemoteRecord implements IRemoteStruct, Parcelable, Iterable<String> {

    public static final String METADATA_OFFLINE = "offline";
    public static final String METADATA_NOTIFICATIONS = "notifications";
    public static final String METADATA_CHECK_REQUIRED_FUNCTIONS = "reqcheckfunction";
    public static final String METADATA_CHECK_OPTIONNAL_FUNCTIONS = "optcheckfunction";
    public static final String METADATA_PARENT_LAYOUT = "parentlayout";
    public static final String METADATA_PARENT_ID = "parentid";

    public static final String SUBMETADATA_DYNAMIC_IDENTIFIER_FILTER = "getParameters";

    /**
     * Parcel.readParcelable finds this creator through the written class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<RemoteRecord> CREATOR = new Parcelable.Creator<RemoteRecord>() {

        @Override
        public RemoteRecord createFromParcel(final Parcel poParcel) {
            return new RemoteRecord(poParcel);
        }

        @Override
        public RemoteRecord[] newArray(final int piSize) {
            return new RemoteRecord[piSize];
        }

    };

    /* *****************************************************************************************************************************************************************************
     * ATTRIBUTS
     * ***************************************************************************************************************************************************************************** */

    protected IIdentifier coId;

    /**
     * Identifies a revision of the record; equals and hashCode compare it, and it is parcelled
     * right after the identifier.
     */
    private long clVersionStamp;

    protected String cSLayoutId;

    /**
     * Created lazily by addAction with room for 8 entries, so it stays null until the first action
     * is added.
     */
    protected ArrayList<IAction> coActions;

    /**
     * Holds field values by name and, in the same Bundle, derived entries: "name|type" with an
     * EFieldType, plus the three "name|format..." caches.
     */
    protected Bundle coFieldValues;

    /**
     * Created lazily by setMetadata; isOfflineReadable reads the METADATA_OFFLINE key from it.
     */
    protected Bundle coMetadata;

    /**
     * Created lazily by getCustomData, which hands out this Bundle itself so callers write into it
     * directly.
     */
    protected Bundle coCustomData;

    /**
     * May be null; an empty array written to a Parcel comes back as null, because only a positive
     * count allocates the array.
     */
    protected AdSubRemoteRecords[] caoAds;

    /* *****************************************************************************************************************************************************************************
     * CONSTRUCTEURS
     * ***************************************************************************************************************************************************************************** */

    public RemoteRecord() {
    }

    public RemoteRecord(final IIdentifier poId) {
        setId(poId);
    }

    /**
     * Reads members in the same order writeToParcel writes them; any reordering in one method must
     * be mirrored in the other, or every later value is read from the wrong position. The field
     * Bundle uses the EFieldType class loader because field types are stored in it as Parcelables.
     */
    protected RemoteRecord(final Parcel poParcel) {
        super();
        setId(poParcel.<IIdentifier>readParcelable(IIdentifier.class.getClassLoader()));
        this.clVersionStamp = poParcel.readLong();
        this.cSLayoutId = poParcel.readString();
        this.coMetadata = poParcel.readBundle(IIdentifier.class.getClassLoader());
        this.coFieldValues = poParcel.readBundle(EFieldType.class.getClassLoader());
        this.coActions = poParcel.readArrayList(IAction.class.getClassLoader());
        this.coCustomData = poParcel.readBundle();

        final int loLength = poParcel.readInt();
        if (loLength > 0) {
            this.caoAds = new AdSubRemoteRecords[loLength];
            // Fills slots from the last index down, matching the reverse write loop, so index i is
            // restored to index i: with 3 ads the writer emits indices 2, 1, 0 and the reader
            // fills 2, 1, 0.
            for (int loIt = this.caoAds.length; loIt-- > 0;) {
                this.caoAds[loIt] = poParcel.readParcelable(AdSubRemoteRecords.class.getClassLoader());
            }
        }
    }

    /* *****************************************************************************************************************************************************************************
     * DERIVANTS
     * ***************************************************************************************************************************************************************************** */

    @Override
    public int hashCode() {
        // Narrows the long stamp to its low 32 bits, e.g. 0x100000005 becomes 5; records that are
        // equal share a stamp, so they share a hash code.
        return (int) this.clVersionStamp;
    }

    @Override
    public boolean equals(final Object poRecord) {
        boolean lbEquals = false;

        if (poRecord instanceof RemoteRecord) {
            final RemoteRecord loRecord = (RemoteRecord) poRecord;

            // Both the version stamp and the identifier must match; field values, metadata and
            // actions are not compared.
            lbEquals = loRecord.clVersionStamp == this.clVersionStamp && loRecord.coId.equals(this.coId);
        }

        return lbEquals;
    }

    /* *****************************************************************************************************************************************************************************
     * HERITAGES
     * ***************************************************************************************************************************************************************************** */

    public IIdentifier getId() {
        return this.coId;
    }

    public final void setId(final IIdentifier poId) {
        this.coId = poId;
    }

    public final long getVersionStamp() {
        return this.clVersionStamp;
    }

    public final void setVersionStamp(final long plVersionStamp) {
        this.clVersionStamp = plVersionStamp;
    }

    @Override
    public String getLayoutId() {
        return this.cSLayoutId;
    }

    @Override
    public void setLayoutId(final String pSLayoutId) {
        this.cSLayoutId = pSLayoutId;
    }

    /**
     * 
     * @return Les AdSubRemoteRecords
     */
    public AdSubRemoteRecords[] getAds() {
        return this.caoAds;
    }

    /**
     * Positionne les AdSubRemoteRecords
     * 
     * @param paoAds
     */
    public void setAds(final AdSubRemoteRecords[] paoAds) {
        this.caoAds = paoAds;
    }

    /**
     * Nombre d'actions associées à cet enregistrement, ou 0 si aucune
     * 
     * @return Nombre d'actions associées
     */
    public int getActionsCount() {
        // Returns 0 while the list has never been created.
        return this.coActions == null ? 0 : this.coActions.size();
    }

    /**
     * Indique si cet enregistrement a des actions associées
     * 
     * @return Vrai si des actions sont associées à cet enregistrement, faux sinon
     */
    public boolean hasActions() {
        // True as soon as addAction has created the list, even if removeAction later empties it;
        // getActionsCount tells whether entries remain.
        return this.coActions != null;
    }

    public void addAction(final IAction poAction) {
        if (this.coActions == null) {
            this.coActions = new ArrayList<IAction>(8);
        }

        this.coActions.add(poAction);
    }

    /**
     * Returns null both when no action was ever added and when the index is out of range, instead
     * of throwing.
     */
    public IAction getAction(final int piIndex) {
        IAction loAction = null;
        if (this.coActions != null) {
            try {
                loAction = this.coActions.get(piIndex);
            } catch (IndexOutOfBoundsException e) {
                // Index hors limites : aucune action
            }
        }
        return loAction;
    }

    public void removeAction(final int piIndex) {
        if (this.coActions != null) {
            // ArrayList.remove throws IndexOutOfBoundsException for a bad index, unlike getAction,
            // which returns null.
            this.coActions.remove(piIndex);
        }
    }

    @Override
    public boolean hasFieldValue(final String pSFieldName) {
        // Only String entries count; a key that is absent, maps to null, or holds a non-String
        // value all read as no value.
        return this.coFieldValues != null && this.coFieldValues.getString(pSFieldName) != null;
    }

    @Override
    public String getFieldValue(final String pSFieldName) {
        return this.coFieldValues == null ? null : this.coFieldValues.getString(pSFieldName);
    }

    /**
     * Retourne la valeur du champ <code>pSFieldName</code> sous forme de chaîne de caractères formatée selon le type du champ
     * 
     * @param pSFieldName
     *            Le nom du champ dont on souhaite obtenir la valeur au bon format
     * @return La valeur au format souhaité sous forme de chaîne de caractères
     */
    public String getStringFormattedFieldValue(final String pSFieldName) {
        // The formatted result is cached in the field bundle under "<name>|formatstring", e.g.
        // "price|formatstring". The bundle must already exist. A later putFieldValue clears this
        // cache.
        final String lSFieldKeyJoker = new StringBuilder(String.valueOf(pSFieldName)).append("|formatstring").toString();

        // A missing cache entry triggers one conversion through getFieldType, which falls back to
        // CUSTOM when no type was set, and the result is stored for later calls.
        String lSValue = this.coFieldValues.getString(lSFieldKeyJoker);
        if (lSValue == null) {
            lSValue = this.getFieldType(pSFieldName).convertToString(this.getFieldValue(pSFieldName));
            this.coFieldValues.putString(lSFieldKeyJoker, lSValue);
        }

        return lSValue;
    }

    /**
     * Parses the field value as HTML once and caches the Spanned under "name|formatspanned" in the
     * field Bundle; putFieldValue drops that cache when the value changes.
     */
    public Spanned getSpannedFormattedFieldValue(final String pSFieldName) {
        final String lSFieldKeyJoker = new StringBuilder(String.valueOf(pSFieldName)).append("|formatspanned").toString();

        Spanned loValue = (Spanned) this.coFieldValues.getCharSequence(lSFieldKeyJoker);
        if (loValue == null) {
            // Tabs become spaces before parsing; the field must have a value, since getFieldValue
            // returns null for a missing one and replace is then called on it.
            loValue = Html.fromHtml(this.getFieldValue(pSFieldName).replace('\t', ' '));
            this.coFieldValues.putCharSequence(lSFieldKeyJoker, loValue);
        }

        return loValue;
    }

    public int getIntFormattedFieldValue(final String pSFieldName) {
        final String lSFieldKeyJoker = new StringBuilder(String.valueOf(pSFieldName)).append("|formatint").toString();

        int liValue;
        // containsKey is needed because getInt returns 0 for a missing key, which could not be
        // told apart from a cached 0.
        if (this.coFieldValues.containsKey(lSFieldKeyJoker)) {
            liValue = this.coFieldValues.getInt(lSFieldKeyJoker);
        } else {
            // Integer.parseInt throws NumberFormatException when the value is not a decimal int,
            // and nothing is cached in that case.
            liValue = Integer.parseInt(this.getFieldValue(pSFieldName));
            this.coFieldValues.putInt(lSFieldKeyJoker, liValue);
        }

        return liValue;
    }

    @Override
    public EFieldType getFieldType(final String pSFieldName) {
        // Type keys are the field name plus "|type", e.g. "price|type"; a missing entry yields
        // CUSTOM, so callers never receive null.
        EFieldType loType = this.coFieldValues.getParcelable(new StringBuilder(String.valueOf(pSFieldName)).append("|type").toString());
        if (loType == null) {
            loType = EFieldType.CUSTOM;
        }

        return loType;
    }

    @Override
    public void setFieldType(final String pSFieldName, final EFieldType pEType) {
        if (this.coFieldValues == null) {
            this.coFieldValues = new Bundle();
        }

        // A null type removes the stored entry, after which getFieldType reports CUSTOM again.
        if (pEType == null) {
            this.coFieldValues.remove(new StringBuilder(String.valueOf(pSFieldName)).append("|type").toString());
        } else {
            this.coFieldValues.putParcelable(new StringBuilder(String.valueOf(pSFieldName)).append("|type").toString(), pEType);
        }
    }

    @Override
    public void putFieldValue(final String pSFieldName, final String pSValue) {
        // Passing a null type keeps any type already stored for the field.
        putFieldValue(pSFieldName, pSValue, null);
    }

    @Override
    public void putFieldValue(final String pSFieldName, final String pSValue, final EFieldType pEType) {
        if (this.coFieldValues == null) {
            this.coFieldValues = new Bundle();
        }

        // Storing the value invalidates all three cached formats for this name, so the next
        // formatted getter recomputes from the new value.
        this.coFieldValues.putString(pSFieldName, pSValue);
        this.coFieldValues.remove(new StringBuilder(String.valueOf(pSFieldName)).append("|formatstring").toString());
        this.coFieldValues.remove(new StringBuilder(String.valueOf(pSFieldName)).append("|formatspanned").toString());
        this.coFieldValues.remove(new StringBuilder(String.valueOf(pSFieldName)).append("|formatint").toString());

        // A null type leaves the existing "|type" entry untouched rather than clearing it;
        // setFieldType(name, null) is the way to clear it.
        if (pEType != null) {
            this.coFieldValues.putParcelable(new StringBuilder(String.valueOf(pSFieldName)).append("|type").toString(), pEType);
        }
    }

    /**
     * Retourne le bundle des données personnalisées associées à cet enregistrement.
     * 
     * @return Bundle contenant les données personnalisées associées à cet enregistrement (jamais <code>null</code>)
     * @see #setMetadata(String, Object)
     */
    public Bundle getCustomData() {
        // Created on first request, so this never returns null and later calls return the same
        // Bundle.
        if (this.coCustomData == null) {
            this.coCustomData = new Bundle();
        }

        return this.coCustomData;
    }

    public void setMetadata(final String pSMetadataName, final Object poValue) {
        if (this.coMetadata == null) {
            this.coMetadata = new Bundle();
        }

        // Booleans, String arrays and identifiers keep their type in the Bundle; any other object
        // is stored as its toString text, and a null value throws NullPointerException at that
        // call.
        if (poValue instanceof Boolean) {
            this.coMetadata.putBoolean(pSMetadataName, ((Boolean) poValue).booleanValue());
        } else if (poValue instanceof String[]) {
            this.coMetadata.putStringArray(pSMetadataName, (String[]) poValue);
        } else if (poValue instanceof IIdentifier) {
            this.coMetadata.putParcelable(pSMetadataName, (IIdentifier) poValue);
        } else {
            this.coMetadata.putString(pSMetadataName, poValue.toString());
        }
    }

    public Iterator<String> metadataIterator() {
        // Returns an empty iterator while no metadata has been set.
        return this.coMetadata == null ? Collections.<String>emptyList().iterator() : this.coMetadata.keySet().iterator();
    }

    public boolean isOfflineReadable() {
        // Reads METADATA_OFFLINE as a boolean that defaults to false when the Bundle or the key is
        // missing; setMetadata(METADATA_OFFLINE, Boolean.TRUE) makes it true.
        return this.coMetadata != null && this.coMetadata.getBoolean(METADATA_OFFLINE, false);
    }

    @SuppressWarnings("unchecked")
    public <T> T getMetadata(final String pSMetadataName) {
        // The cast is unchecked, so a type mismatch surfaces as ClassCastException where the
        // caller assigns the result, not here.
        return this.coMetadata == null ? null : (T) this.coMetadata.get(pSMetadataName);
    }

    @Override
    public Iterator<String> iterator() {
        // Wraps the field key set so that "|type" entries are skipped; with no field Bundle an
        // empty iterator is returned.
        return this.coFieldValues == null ? Collections.<String>emptyList().iterator() : new ValuesFilterIterator(this.coFieldValues.keySet().iterator());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel poDest, final int piFlags) {
        // Writes members in the order the Parcel constructor reads them, with the ad count and the
        // ads last.
        poDest.writeParcelable(this.coId, piFlags);
        poDest.writeLong(this.clVersionStamp);
        poDest.writeString(this.cSLayoutId);
        poDest.writeBundle(this.coMetadata);
        poDest.writeBundle(this.coFieldValues);
        poDest.writeList(this.coActions);
        poDest.writeBundle(this.coCustomData);
        if (this.caoAds != null) {
            // The count precedes the ads so the reader knows how many to read; a null array writes
            // 0.
            poDest.writeInt(this.caoAds.length);
            for (int loIt = this.caoAds.length; loIt-- > 0;) {
                poDest.writeParcelable(this.caoAds[loIt], piFlags);
            }
        } else {
            poDest.writeInt(0);
        }
    }

    @Override
    public String toString() {
        final StringBuilder loBuilder = new StringBuilder();
        // Produces text like "ClassName #42[layout=..., metadata=..., fields=..., custom
        // data=...]", with '?' in place of the id when no identifier is set.
        loBuilder.append(this.getClass().getName()).append(" #");

        if (this.coId == null) {
            loBuilder.append('?');
        } else {
            loBuilder.append(this.coId.getId());
        }

        loBuilder
            .append("[layout=")
            .append(this.cSLayoutId)
            .append(", metadata=")
            .append(this.coMetadata)
            .append(", fields=")
            .append(this.coFieldValues)
            .append(", custom data=")
            .append(this.coCustomData)
            .append(']');
        return loBuilder.toString();
    }

    /* *****************************************************************************************************************************************************************************
     * INNER CLASSES
     * ***************************************************************************************************************************************************************************** */

    /**
     * Parcourt les noms de champs en ignorant les clés de type ("|type")
     */
    private class ValuesFilterIterator implements Iterator<String> {

        /* *****************************************************************************************************************************************************************************
         * ATTRIBUTS
         * ***************************************************************************************************************************************************************************** */

        private final Iterator<String> coKeysIterator;

        /**
         * Holds the next key to return, found ahead of time; null means the keys are exhausted.
         */
        private String cSNext;

        /* *****************************************************************************************************************************************************************************
         * CONSTRUCTEURS
         * ***************************************************************************************************************************************************************************** */
        ValuesFilterIterator(final Iterator<String> poKeysIterator) {
            this.coKeysIterator = poKeysIterator;
            // Looks ahead at construction so hasNext can answer without advancing the underlying
            // iterator.
            this.extractNext();
        }

        /* *****************************************************************************************************************************************************************************
         * DERIVANTS
         * ***************************************************************************************************************************************************************************** */

        private void extractNext() {
            // Skips keys ending in "|type" and stops at the first other key; keys met as "price",
            // "price|type", "name" yield "price" then "name".
            while (this.coKeysIterator.hasNext()) {
                final String lSKey = this.coKeysIterator.next();
                if (!lSKey.endsWith("|type")) {
                    this.cSNext = lSKey;
                    return;
                }
            }
            this.cSNext = null;
        }

        /* *****************************************************************************************************************************************************************************
         * HERITAGES
         * ***************************************************************************************************************************************************************************** */

        @Override
        public boolean hasNext() {
            return this.cSNext != null;
        }

        @Override
        public String next() {
            // Follows the Iterator contract by throwing once the lookahead is exhausted.
            if (this.cSNext == null) {
                throw new NoSuchElementException();
            }

            final String lSNext = this.cSNext;
            this.extractNext();
            return lSNext;
        }

        @Override
        public void remove() {
            // Removal is refused because the lookahead has already moved the underlying iterator
            // past the returned key.
            throw new UnsupportedOperationException();
        }

    }

}
