package net.soltebex.android.action;

import android.os.Parcel;

import java.text.ParseException;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.entities.id.Identifier;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * Classe abstraite des actions d'affichage de fiche.
 * @see IItemAction
 */
public abstract class BaseShowRecordAction extends BaseAction {

    /** Cible (URL) du lien. */
    protected String cSTarget;

    /** Titre de la fiche à afficher avec la page. */
    protected String cSTitle;

    /** Identifiant complet de la cible. */
    protected IIdentifier coTarget;

    /** Identifiant du layout à afficher pour la page. */
    protected String cSLayout;

    /** Constructeur par défaut du <b>BaseShowRecordAction</b> ne réalisant aucun traitement. */
    protected BaseShowRecordAction() {
    }

    /**
     * Constructeur par déssérialisation du <b>BaseShowRecordAction</b>.
     * @param mSource Parcelle source contenant les informations sérialisées.
     */
    protected BaseShowRecordAction(final Parcel mSource) {
        super(mSource);
        // After the base fields, the read order is layout, target, resolved identifier, title,
        // matching writeToParcel. The identifier is read with IIdentifier's class loader and may
        // be null.
        cSLayout = mSource.readString();
        cSTarget = mSource.readString();
        coTarget = mSource.readParcelable(IIdentifier.class.getClassLoader());
        cSTitle = mSource.readString();
    }

    /** {@inheritDoc} */
    @Override
    public void loadFromJSON(final JSONObject poObject) throws JSONException {
        super.loadFromJSON(poObject);
        // "target" is required, and a missing key throws JSONException.
        cSTarget = poObject.getString("target");

        cSLayout = poObject.optString("layout");
        if (cSLayout.length() == 0) {
            // Defaults to the "form" layout.
            cSLayout = "form";
        }

        // The title reuses the "label" key. An empty label leaves the title null rather than
        // empty.
        cSTitle = poObject.optString("label");
        if (cSTitle.length() == 0) {
            cSTitle = null;
        }
    }

    /**
     * Retourne l'identifiant de la cible.
     * @param poRecord  Enregistrement primaire contenant des informations nécessaires
     *                  à la construction de l'URL de destination.
     * @return Identifiant de la cible, ou <code>null</code> si indisponible.
     * @throws java.text.ParseException    Impossible de transformer en identifiant
     * l'URL donnée en paramètre.
     */
    public IIdentifier getTarget(final RemoteRecord poRecord) throws ParseException {
        // The resolved identifier is cached. Once it is set, either here or through setTarget,
        // later calls return it whatever record is passed.
        if (coTarget == null) {
            if (cSTarget == null) {
                return null;
            } else {
                String lSURI;
                if (cSTarget.startsWith("field:")) {
                    // "field:" reads the link from the named record field. Otherwise the string is
                    // the link itself.
                    lSURI = poRecord.getFieldValue(cSTarget.substring(6));
                } else {
                    lSURI = cSTarget;
                }
                // The link is resolved relative to the record's identifier. A parse failure throws
                // ParseException and nothing is cached.
                coTarget = Identifier.parseURI(lSURI, poRecord.getId());
            }
        }
        return coTarget;
    }

    /**
     * Définit l'identifiant complet de la cible. S'il est défini, il est
     * retourné tel quel par {@link #getTarget(RemoteRecord)}.
     * @param poTargetId Identifiant de la cible.
     */
    public void setTarget(final IIdentifier poTargetId) {
        coTarget = poTargetId;
    }

    /**
     * Définit l'identifiant de la cible. Cet identifiant sera utilisé pour construire
     * l'URI complète de la cible.
     * @param pSTargetId Identifiant de la cible.
     */
    public void setTarget(final String pSTargetId) {
        cSTarget = pSTargetId;
    }

    /**
     * Retourne l'identifiant du layout de cet item.
     * @return Identifiant du layout de cet item.
     */
    public String getLayoutId() {
        return cSLayout;
    }

    /**
     * Défini l'identifiant du layout à utiliser pour cet item.
     * @param pSLayout Identifiant du layout à utiliser.
     */
    public void setLayoutId(String pSLayout) {
        cSLayout = pSLayout;
    }

    /**
     * Retourne le texte à utiliser comme <i>titre</i> de cet item.
     * @return Texte à utiliser comme <i>titre</i> de cet item.
     */
    public String getTitle() {
        return cSTitle;
    }

    /** {@inheritDoc}. */
    @Override
    public void writeToParcel(final Parcel poDest, final int piFlags) {
        super.writeToParcel(poDest, piFlags);
        poDest.writeString(cSLayout);
        poDest.writeString(cSTarget);
        // Written even when null, so the read side always finds a slot here.
        poDest.writeParcelable(coTarget, piFlags);
        poDest.writeString(cSTitle);
    }

} // Fin de la classe BaseShowRecordAction.
