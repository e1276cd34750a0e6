package net.soltebex.android.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Menu;

import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.view.ActionBar;

import org.dravevia.JSONObject;

/**
 * La classe <b>CompositeAction</b> définit un conteneur objet permettant
 * à plusieurs action de cohabiter. Ce composite pourra alors être utilisé
 * comme une action standard.
 * @see IAction
 */
public class CompositeAction implements IActionBarAction, IViewGroupAction {

    /** Champ utilisé lors de la déssérialisation. */
    public static final Parcelable.Creator<CompositeAction> CREATOR = new Parcelable.Creator<CompositeAction>() {
        @Override
        public CompositeAction createFromParcel(final Parcel poParcel) {
            // Required by the Parcelable contract; it delegates to the parcel constructor.
            return new CompositeAction(poParcel);
        }

        @Override
        public CompositeAction[] newArray(final int piSize) {
            return new CompositeAction[piSize];
        }
    };

    /** Identifiant de l'action. */
    private int ciId;
    /** Type de l'action. */
    private String cSType;
    /** Liste d'actions de cet objet actionBarItem. */
    private final Bundle coActions;

    /** Constructeur par défaut du <b>CompositeAction</b> ne réalisant aucun traitement. */
    public CompositeAction(){
        // Sub-actions are stored in a Bundle keyed by their id, so the whole set is parcelled in
        // one call.
        coActions = new Bundle();
    }

    /**
     * Constructeur par déssérialisation du <b>CompositeAction</b>.
     * @param mSource Parcelle source contenant les informations sérialisées.
     */
    protected CompositeAction(final Parcel mSource) {
        // Reads the bundle, then the type, the order used by writeToParcel. The id is not
        // parcelled, so a rebuilt composite starts with id 0.
        coActions = mSource.readBundle(CompositeAction.class.getClassLoader());
        cSType = mSource.readString();
    }
    
    /**
     * Retourne, si elle existe, une action configurée.
     * @param pSId  Identifiant de l'action à retourner.
     * @return Action à retourner.
     */
    public IAction getAction(final String pSId){
        // Returns null when no sub-action is stored under that id.
        return coActions.getParcelable(pSId);
    }
    
    /**
     * Définit une sous-action dans cette action composite.
     * @param pSId      Identifiant de la sous-action.
     * @param poAction  Sous-action à lier.
     */
    public void setAction(final String pSId, 
                          final IAction poAction) {
        // Storing under an existing id replaces the previous sub-action.
        coActions.putParcelable(pSId, poAction);
    }

    /** {@inheritDoc} */
    @Override
    public int getId() {
        return ciId;
    }

    /** {@inheritDoc} */
    @Override
    public void setId(final int piId) {
        ciId = piId;
    }

    /** {@inheritDoc} */
    @Override
    public String getType() {
        return cSType;
    }

    /** {@inheritDoc} */
    @Override
    public void setType(final String pSType) {
        cSType = pSType;
    }

    /** {@inheritDoc} */
    @Override
    public String getLabel() {
        // Always empty, never null. setLabel below ignores its argument.
        return "";
    }

    /** {@inheritDoc} */
    @Override
    public void setLabel(final String pSLabel) {}

    /**
     * Configure la vue de chacune des sous-actions dans la barre d'action.
     * @param poActionBar Barre d'action de l'application.
     * @param poActivity  Activité hôte des actions.
     * @param poRecord    Enregistrement concerné.
     */
    @Override
    public void setupActionView(final ActionBar poActionBar, final Activity poActivity, final RemoteRecord poRecord) {
        for (final String lSId : coActions.keySet()) {
            ((IViewGroupAction) getAction(lSId)).setupActionView(poActionBar, poActivity, poRecord);
        }
    }

    /**
     * Configure l'entrée de menu de chacune des sous-actions, regroupées au même ordre.
     * @param poContext Contexte appelant.
     * @param poMenu    Menu cible.
     * @param piOrder   Ordre d'affichage des sous-actions.
     * @param poRecord  Enregistrement concerné.
     */
    @Override
    public void setupActionMenuItem(final Context poContext, final Menu poMenu, final int piOrder,
                                    final RemoteRecord poRecord) {
        for (final String lSId : coActions.keySet()) {
            ((IActionBarAction) getAction(lSId)).setupActionMenuItem(poContext, poMenu, piOrder, poRecord);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void loadFromJSON(final JSONObject poObject) {}

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        // 0: the parcelled content holds no file descriptors.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(final Parcel poDest, final int piFlags) {
        // Order must match the parcel constructor: bundle first, then type.
        poDest.writeBundle(coActions);
        poDest.writeString(cSType);
    }

} // Fin de la classe CompositeAction.
