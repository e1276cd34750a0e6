package net.soltebex.android.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * Classe de base des objets supportant la navigation sur une carte.
 * @see IItemAction
 */
public abstract class BaseNavigationAction extends BaseAction {

    /** URL de la cible de la navigation. */
    protected String cSTarget;

    /** Constructeur par défaut du <b>BaseNavigationAction</b> ne réalisant aucun traitement. */
    protected BaseNavigationAction() {
    }

    /**
     * Constructeur par déssérialisation du <b>BaseNavigationAction</b>.
     * @param mSource Parcelle source contenant les informations sérialisées.
     */
    protected BaseNavigationAction(final Parcel mSource) {
        super(mSource);
        cSTarget = mSource.readString();
    }

    /** {@inheritDoc} */
    public void loadFromJSON(final JSONObject poObject) throws JSONException {
        super.loadFromJSON(poObject);
        // An empty or absent "target" defaults to the record field "share".
        cSTarget = poObject.optString("target");
        if (cSTarget.length() == 0) {
            cSTarget = "field:share";
        }
    }

    /**
     * Retourne un lanceur d'application capable de répondre à la requête
     * et de gérer la navigation sur une carte.
     * @param poContext  Contexte appelant.
     * @param pSLocation GéoJSON ponctuel représentant la cible de localisation.
     * @return Lanceur d'application de navigation, si existant, <code>null</code> dans
     * les autres cas.
     */
    protected Intent getNavigationIntent(final Context poContext, 
                                         final String pSLocation) {

        try {
            // The location must carry numeric "lat" and "lon". For example,
            // {"lat":48.1,"lon":-1.6} gives "google.navigation:q=48.1,-1.6".
            final JSONObject loLocation = new JSONObject(pSLocation);
            final Intent mIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + loLocation.getDouble("lat")
                            + "," + loLocation.getDouble("lon")));

            // Returning null when no activity handles the URI lets callers skip navigation instead
            // of hitting ActivityNotFoundException from startActivity.
            if (poContext.getPackageManager().resolveActivity(mIntent, 0) != null) {
                return mIntent;
            } else {
                return null;
            }
        } catch (JSONException e) {
            // Unparseable JSON or a missing coordinate also yields null.
            return null;
        }
    }

    /** {@inheritDoc}. */
    public void writeToParcel(final Parcel poDest, final int piFlags) {
        super.writeToParcel(poDest, piFlags);
        poDest.writeString(cSTarget);
    }

} // Fin de la classe BaseNavigationAction.
