package net.soltebex.android.dao;

import java.net.URL;
import java.util.Map;

import net.soltebex.android.R;
import net.soltebex.android.dao.net.HTTPRequestHandler;
import net.soltebex.android.dao.net.HTTPResource;
import net.soltebex.android.dao.net.IRequestHandler;
import net.soltebex.android.util.Log;

/**
 * Implémentation abstraite d'un dao d'enregistrements à accès distant.
 */
public abstract class AbstractRemoteRecordsDao<T> extends AbstractRecordsDao {

    /**
     * Constructeur protégé créateur des instances.
     */
    protected AbstractRemoteRecordsDao() {

    }

    /**
     * Envoi de la requête définie par l'URL en paramètre et retourne le résultat associé si le serveur accepte la requête.
     * @param poURL URL de requête distante
     * @return ressource accessible au retour de la requête
     * @throws DaoException en cas d'interdiction d'accès, d'erreur de connectique ou de format de réponse de la part du serveur
     */
    protected final HTTPResource sendRequest(final URL poURL) throws DaoException {
        Log.d("DiaAppLib", "Envoi requête : §", poURL);
        // A DaoException is rethrown unchanged so its message resource survives. Any other
        // Throwable, including runtime errors, is wrapped with the default internal-error
        // resource.
        try {
            return getRequestHandler(poURL).sendRequest(poURL);
        } catch (final DaoException leDao) {
            throw leDao;
        } catch (final Throwable lePb) {
            throw new DaoException(lePb);
        }
    }

    /**
     * Retourne le gestionnaire de requête configuré pour gérer l'accès la cible de la requête indiquée.
     * @param poURL URL de la cible de la requête
     * @return gestionnaire de requête adéquat
     * @throws DaoException si aucun gestionnaire compatible avec la cible n'est trouvée
     */
    protected IRequestHandler getRequestHandler(final URL poURL) throws DaoException {
        // Only http and https are accepted, and each call builds a new HTTPRequestHandler. Any
        // other scheme throws with the connect-error resource, e.g. "ftp" gives "Données
        // indisponibles (ftp)".
        final String lSScheme = poURL.getProtocol();
        if ("http".equals(lSScheme) || "https".equals(lSScheme)) {
            return new HTTPRequestHandler();
        } else {
            Log.e("DiaAppLib", "Unknown protocol for URL " + poURL);
            throw new DaoException("Données indisponibles (" + lSScheme + ")", R.string.error_connect);
        }
    }

    /**
     * Envoi de données vers le serveur distant à partir de l'URL spécifiée.
     * @param poURL URL de demande d'enregistrement
     * @param poCollectedData données à envoyer au serveur via l'URL
     * @throws DaoException en cas d'interdiction d'accès, d'erreur de connectique ou de format de réponse de la part du serveur
     */
    protected void saveRecord(final URL poURL, final Map<String, Object> poCollectedData) throws DaoException {
        // There is no catch here, so whatever postData throws propagates as is, unlike in
        // sendRequest.
        getRequestHandler(poURL).postData(poURL, poCollectedData);
    }

}
