package net.soltebex.android.action;

import android.os.Parcel;

import java.net.MalformedURLException;
import java.net.URL;

import net.soltebex.android.entities.RemoteRecord;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * Classe de base et commune aux objets supportant la suppression d'élément
 * <b>IItemAction</b>.
 * @see IAction
 */
public abstract class BaseDeleteAction extends BaseAction {

    /**  URL de l'élément à supprimer. */
    protected String cSTarget;

    /** URL complète de l'élément à supprimer. */
    protected URL coTarget;

    /** Constructeur par défaut du <b>BaseDeleteAction</b> ne réalisant aucun traitement. */
    protected BaseDeleteAction() {
    }

    /**
     * Constructeur par déssérialisation du <b>BaseDeleteAction</b>.
     * @param mSource Parcelle source contenant les informations sérialisées.
     */
    protected BaseDeleteAction(final Parcel mSource) {
        // Base fields come first, then the target, matching writeToParcel.
        super(mSource);
        cSTarget = mSource.readString();
    }

    /** {@inheritDoc} */
    @Override
    public void loadFromJSON(final JSONObject poObject) throws JSONException {
        super.loadFromJSON(poObject);
        // "target" is required here: getString throws JSONException when it is missing.
        cSTarget = poObject.getString("target");
    }

    /**
     * Retourne l'URL de l'élément à supprimer.
     * @return URL de l'élément à supprimer.
     * @param poRecord  Enregistrement primaire contenant des informations nécessaires
     *                  à la construction de l'URL de destination.
     * @throws MalformedURLException URL de destination invalide.
     */
    public URL getTarget(final RemoteRecord poRecord) throws MalformedURLException {
        // Aucune cible définie.
        if (cSTarget == null) {
            // With no target there is no delete URL, and callers get null rather than an
            // exception.
            return null;

        // ... sinon, la cible est soit un champ de l'enregistrement contenant
        // le lien, soit directement le lien, résolu par rapport à l'enregistrement.
        } else {
            String lSURL;
            // A "field:" prefix names a record field that holds the link. substring(6) strips the
            // six-character prefix, so "field:share" reads field "share".
            if (cSTarget.startsWith("field:")) {
                lSURL = poRecord.getFieldValue(cSTarget.substring(6));
            } else {
                lSURL = cSTarget;
            }
            return new URL(poRecord.getId().toURL(), lSURL);
        }
    }

    /**
     * Défini l'URL de l'élément à supprimer.
     * @param pSTarget URL de l'élément à supprimer.
     */
    public void setTarget(final String pSTarget) {
        cSTarget = pSTarget;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(final Parcel poDest, final int piFlags) {
        super.writeToParcel(poDest, piFlags);
        // Appended after the base fields and read back in the same position.
        poDest.writeString(cSTarget);
    }

} // Fin de la classe BaseDeleteAction.
