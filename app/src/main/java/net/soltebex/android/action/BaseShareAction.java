package net.soltebex.android.action;

import android.content.Intent;
import android.os.Parcel;

import java.util.IllegalFormatException;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaapplayouts.R;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * Classe de base des objets supportant la partage.
 * @see IItemAction
 */
public abstract class BaseShareAction extends BaseAction {

    /** URL complète de l'élément à partager. */
    protected String cSTarget;

    /** Objet de l'action d'envoi (<i>Sujet du message</i>). */
    protected String cSResSubject;
    /** Message de l'action d'envoi (<i>Corps du message</i>). */
    protected String cSResMessage;
    /** Nom de l'action d'envoi proposée à l'utilisateur. */
    protected String cSResAction;

    /** Constructeur par défaut du <b>BaseShareAction</b> ne réalisant aucun traitement. */
    protected BaseShareAction() {
    }

    /**
     * Constructeur par déssérialisation du <b>BaseShareAction</b>.
     * @param mSource Parcelle source contenant les informations sérialisées.
     */
    protected BaseShareAction(final Parcel mSource) {
        super(mSource);
        // After the base fields, the read order is target, subject, message, action, exactly as
        // writeToParcel writes them.
        cSTarget = mSource.readString();
        cSResSubject = mSource.readString();
        cSResMessage = mSource.readString();
        cSResAction = mSource.readString();
    }

    /** {@inheritDoc} */
    @Override
    public void loadFromJSON(final JSONObject poObject) throws JSONException {
        super.loadFromJSON(poObject);
        // Each empty or absent key falls back to a default: the target to the record field
        // "share", and the three texts to the application's string resources.
        cSTarget = poObject.optString("target");
        if (cSTarget.length() == 0) {
            cSTarget = "field:share";
        }

        cSResSubject = poObject.optString("subject");
        if (cSResSubject.length() == 0) {
            // toString() takes plain text out of the CharSequence, so any styling spans are
            // dropped.
            cSResSubject = DiaappApplication.getInstance().getText(R.string.share_subject).toString();
        }

        cSResMessage = poObject.optString("message");
        if (cSResMessage.length() == 0) {
            cSResMessage = DiaappApplication.getInstance().getText(R.string.share_message).toString();
        }

        cSResAction = poObject.optString("action");
        if (cSResAction.length() == 0) {
            cSResAction = DiaappApplication.getInstance().getText(R.string.share_action).toString();
        }
    }

    /**
     * Retourne un lanceur d'application capable de répondre à la requête
     * et de gérer le partage de la cible.
     * @param pSShareURL URL de la cible à partager.
     * @return Lanceur d'application de partage avec tous les traitements nécessaires déjà appliqués.
     */
    protected Intent getSharingIntent(final String pSShareURL) {
        final Intent loSharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        loSharingIntent.setType("text/plain");
        loSharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, cSResSubject);

        try {
            loSharingIntent.putExtra(
                    android.content.Intent.EXTRA_TEXT, String.format(cSResMessage, pSShareURL));
        } catch(IllegalFormatException e) {
            // Any format error, such as an unknown conversion like "%q" or a missing argument,
            // falls back to the raw message.
            loSharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, cSResMessage);
        }

        return loSharingIntent;
    }

    /** {@inheritDoc}. */
    @Override
    public void writeToParcel(final Parcel poDest, final int piFlags) {
        super.writeToParcel(poDest, piFlags);
        poDest.writeString(cSTarget);
        poDest.writeString(cSResSubject);
        poDest.writeString(cSResMessage);
        poDest.writeString(cSResAction);
    }

} // Fin de la classe BaseShareAction.
