package net.soltebex.android.dao;

import net.soltebex.android.R;

/**
 * Implémentation de l'exception DAO associée à une erreur rencontrée dans le traitement courant d'accès aux données.
 */
public class DaoException extends Exception {
    private static final long serialVersionUID = 0;

    /**
     * Android string resource for the user-facing message. Constructors given no resource id use
     * R.string.error_internal.
     */
    private final int ciMessageResource;

    /**
     * Construction d'une exception d'accès aux données.
     */
    public DaoException() {
        ciMessageResource = R.string.error_internal;
    }

    /**
     * Construction d'une exception d'accès aux données contenant une information descriptive et la cause de l'erreur.
     * @param pSMessage descriptif de l'erreur
     * @param poCause cause déclenchant l'erreur
     */
    public DaoException(final String pSMessage, final Throwable poCause) {
        super(pSMessage, poCause);
        ciMessageResource = R.string.error_internal;
    }

    /**
     * Construction d'une exception d'accès aux données contenant une information descriptive.
     * @param pSMessage descriptif de l'erreur
     */
    public DaoException(final String pSMessage) {
        super(pSMessage);
        ciMessageResource = R.string.error_internal;
    }

    /**
     * Construction d'une exception d'accès aux données associée à une cause déclenchante.
     * @param poCause cause à l'origine de l'erreur
     */
    public DaoException(final Throwable poCause) {
        super(poCause);
        ciMessageResource = R.string.error_internal;
    }

    /**
     * Construction d'une exception d'accès aux données contenant la référence d'un descriptif d'erreur sous forme
     * d'identifiant de ressources Android.
     * @param piResourceId ressource d'identifiant de message d'erreur
     */
    public DaoException(final int piResourceId) {
        // The resource-only constructors leave both message and cause null.
        ciMessageResource = piResourceId;
    }

    /**
     * Construction d'une exception d'accès aux données contenant la référence d'un descriptif d'erreur sous forme
     * d'identifiant de ressources Android, une information descriptive et la cause de l'erreur.
     * @param pSMessage descriptif de l'erreur
     * @param piResourceId ressource d'identifiant de message d'erreur
     * @param poCause cause déclenchant l'erreur
     */
    public DaoException(final String pSMessage, final int piResourceId, final Throwable poCause) {
        // The descriptive message feeds logs and getMessage. The resource id is what
        // RemoteRecordStatus exposes as its status message.
        super(pSMessage, poCause);
        ciMessageResource = piResourceId;
    }

    /**
     * Construction d'une exception d'accès aux données contenant la référence d'un descriptif d'erreur sous forme
     * d'identifiant de ressources Android et une information descriptive.
     * @param pSMessage descriptif de l'erreur
     * @param piResourceId ressource d'identifiant de message d'erreur
     */
    public DaoException(final String pSMessage, final int piResourceId) {
        super(pSMessage);
        ciMessageResource = piResourceId;
    }

    /**
     * Construction d'une exception d'accès aux données contenant la référence d'un descriptif d'erreur sous forme
     * d'identifiant de ressources Android et associée à une cause déclenchante.
     * @param piResourceId ressource d'identifiant de message d'erreur
     * @param poCause cause à l'origine de l'erreur
     */
    public DaoException(final int piResourceId, final Throwable poCause) {
        // Throwable(cause) sets the message to the cause's toString when the cause is not null.
        super(poCause);
        ciMessageResource = piResourceId;
    }

    /**
     * Retourne la référence du descriptif d'erreur sous forme d'identifiant de ressources Android.
     * @return identifiant de la ressource de message d'erreur
     */
    public int getMessageResource() {
        // Never -1 here, since every constructor sets a resource id. RemoteRecordStatus uses -1
        // only for a success.
        return ciMessageResource;
    }

}
