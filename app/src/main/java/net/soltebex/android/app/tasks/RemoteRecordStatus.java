package net.soltebex.android.app.tasks;

import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.ForbiddenDaoException;
import net.soltebex.android.entities.RemoteRecord;

/**
 * Holds the outcome of one remote record load: either the record, or an error type with a message
 * resource.
 */
public class RemoteRecordStatus {
    /**
     * Error types. ERROR_NONE marks a successful load.
     */
    public static final int ERROR_NONE = -1;
    public static final int ERROR_GENERIC = 0;
    public static final int ERROR_FORBIDDEN = 1;

    private final RemoteRecord coRecord;
    private final int ciErrorType;
    private final int ciStatusMessageResource;

    /**
     * Construction d'un status d'enregistrement distant contenant son résultat.
     * @param poRecord enregistrement distant chargé
     */
    public RemoteRecordStatus(final RemoteRecord poRecord) {
        coRecord = poRecord;
        ciErrorType = ERROR_NONE;
        // -1 stands for "no message resource", as getStatusMessageResource documents.
        ciStatusMessageResource = -1;
    }

    /**
     * Construction d'un status d'enregistrement distant contenant l'erreur associée à son non-chargement.
     * @param peDao exception associée à l'échec du chargement de l'enregistrement
     */
    public RemoteRecordStatus(final DaoException peDao) {
        coRecord = null;
        // Only ForbiddenDaoException and its subclasses map to ERROR_FORBIDDEN. Every other DAO
        // failure counts as generic.
        ciErrorType = (peDao instanceof ForbiddenDaoException) ? ERROR_FORBIDDEN : ERROR_GENERIC;
        ciStatusMessageResource = peDao.getMessageResource();
    }

    /**
     * Retourne l'enregistrement distant chargé.
     * @return enregistrement distant ou {@code null}
     */
    public RemoteRecord getRecord() {
        return coRecord;
    }

    /**
     * Indique si le chargement de l'enregistrement a échoué.
     * @return si le chargement de l'enregistrement a échoué
     */
    public boolean isFailed() {
        // Failure depends on the record alone. A success status built with a null record reports
        // failed but still has ERROR_NONE.
        return (coRecord == null);
    }

    /**
     * Retourne le type d'erreur rencontré dans le processus de chargement.
     * @return type d'erreur rencontré dans le processus de chargement
     */
    public int getErrorType() {
        return ciErrorType;
    }

    /**
     * Retourne la ressource de message d'erreur associé à son non-chargement.
     * @return ressource de message d'erreur ou -1
     */
    public int getStatusMessageResource() {
        return ciStatusMessageResource;
    }

}
