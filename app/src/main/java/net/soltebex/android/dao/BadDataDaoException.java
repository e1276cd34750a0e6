package net.soltebex.android.dao;

import net.soltebex.android.R;

/**
 * Implémentation de l'exception associée à un échec de validation de formulaire en base des données soumises par l'internaute.
 */
public class BadDataDaoException extends DaoException {
    private static final long serialVersionUID = 0;

    /**
     * Construction d'une exception d'échec de validation des données soumises par le visiteur.
     */
    public BadDataDaoException() {
        // Every constructor uses the invalid-form-data resource. The user-facing message stays the
        // same whatever message or cause is given.
        super(R.string.error_form_invalid_data);
    }

    /**
     * Construction d'une exception d'échec de validation des données soumises par le visiteur contenant une information descriptive et la cause de l'exception.
     * @param pSMessage message d'erreur
     * @param poCause exception à l'origine de la levée de exception
     */
    public BadDataDaoException(final String pSMessage, final Throwable poCause) {
        super(pSMessage, R.string.error_form_invalid_data, poCause);
    }

    /**
     * Construction d'une exception d'échec de validation des données soumises par le visiteur contenant une information descriptive.
     * @param pSMessage message d'erreur
     */
    public BadDataDaoException(final String pSMessage) {
        super(pSMessage, R.string.error_form_invalid_data);
    }

    /**
     * Construction d'une exception d'échec de validation des données soumises par le visiteur contenant une cause.
     * @param poCause exception à l'origine de la levée de exception
     */
    public BadDataDaoException(final Throwable poCause) {
        // Through Throwable(cause), the cause's toString becomes this exception's message.
        super(R.string.error_form_invalid_data, poCause);
    }
}
