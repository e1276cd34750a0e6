package net.soltebex.android.action;

import android.os.Parcel;

/**
 * Classe de base des objets implémentant l'interface <b>IItemAction</b> .
 * Ces objets doivent être automatiquement reconstruit depuis une parcelle
 * grâce au constructeur par déssérialisation.
 * @see IItemAction
 * @see IAction
 */
public abstract class BaseItemAction extends BaseAction implements IItemAction {

    /** Constructeur par défaut du <b>BaseItemAction</b> ne réalisant aucun traitement. */
    protected BaseItemAction() {
    }

    /**
     * Constructeur par déssérialisation du <b>BaseItemAction</b>.
     * @param mSource Parcelle source contenant les informations sérialisées.
     */
    protected BaseItemAction(final Parcel mSource) {
        // Restores only the base fields. A subclass with its own parcelled fields must read them
        // after this call, in write order.
        super(mSource);
    }

} // Fin de la classe BaseItemAction.
