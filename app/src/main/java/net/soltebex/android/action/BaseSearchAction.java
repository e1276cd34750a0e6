package net.soltebex.android.action;

import android.os.Bundle;
import android.os.Parcel;

import net.soltebex.android.app.IRemoteRecordActivity;
import net.soltebex.android.entities.RemoteRecord;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * Classe de base des objets supportant la recherche.
 * @see IItemAction
 */
public abstract class BaseSearchAction extends BaseAction {

    /** Clé, dans les données d'application de la recherche, du champ filtré. */
    public static final String EXTRA_FILTER = "net.soltebex.android:extra_search_filter";

    /** Champ utilisé pour filtrer les données. */
    protected String cSFilterOnField;

    /** Constructeur par défaut du <b>BaseSearchAction</b> ne réalisant aucun traitement. */
    protected BaseSearchAction() {
    }

    /**
     * Constructeur par déssérialisation du <b>BaseSearchAction</b>.
     * @param mSource Parcelle source contenant les informations sérialisées.
     */
    protected BaseSearchAction(final Parcel mSource) {
        super(mSource);
        cSFilterOnField = mSource.readString();
    }

    /** {@inheritDoc} */
    @Override
    public void loadFromJSON(final JSONObject poObject) throws JSONException {
        super.loadFromJSON(poObject);
        // The filtered field defaults to "title" when "filter" is absent or empty.
        cSFilterOnField = poObject.optString("filter");
        if (cSFilterOnField.length() == 0) {
            cSFilterOnField = "title";
        }
    }

    /**
     * Retourne les données d'application de la recherche : l'enregistrement d'où elle part et le
     * champ de ses éléments à filtrer.
     * @param poRecord Enregistrement d'où part la recherche.
     * @return Données d'application de la recherche.
     */
    protected Bundle getAppSearchData(final RemoteRecord poRecord) {
        final Bundle loAppData = new Bundle();
        loAppData.putParcelable(IRemoteRecordActivity.EXTRA_REMOTE_RECORD_ID, poRecord.getId());
        loAppData.putString(EXTRA_FILTER, cSFilterOnField);
        return loAppData;
    }

    /** {@inheritDoc}. */
    @Override
    public void writeToParcel(final Parcel poDest, final int piFlags) {
        super.writeToParcel(poDest, piFlags);
        poDest.writeString(cSFilterOnField);
    }

} // Fin de la classe BaseSearchAction.
