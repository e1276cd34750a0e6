package net.soltebex.android.action;

import android.os.Parcel;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * Classe de base des objets supportant la recherche.
 * @see IItemAction
 */
public abstract class BaseSearchAction extends BaseAction {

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
        // Nothing beyond the base fields is read from the parcel, so the filter field is set only
        // by loadFromJSON.
        super(mSource);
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

} // Fin de la classe BaseSearchAction.
