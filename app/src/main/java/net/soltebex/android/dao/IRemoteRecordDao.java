package net.soltebex.android.dao;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import net.soltebex.android.entities.ListItemRecord;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.SessionToken;
import net.soltebex.android.entities.id.IIdentifier;

/**
 * Remote record access. In sendRecord a null id means creation, otherwise update. resolveWebURL
 * and getListItems work relative to a datastore path; setConnectorURL sets the value that
 * getConnectorURL returns. authenticate declares only ForbiddenDaoException, while the other calls
 * declare DaoException.
 */
public interface IRemoteRecordDao {

    /**
     * @return l'enregistrement distant identifié par 'poId'.
     * @param poId
     *            l'enregistrement à retourner
     * @throws DaoException
     */
    public abstract RemoteRecord getRecord(IIdentifier poId) throws DaoException;

    /**
     * @return la liste des enregistrements distants pour 'poId'.
     * @param poId
     *            le record à retourner
     * @throws DaoException
     */
    public abstract RemoteRecords<RemoteRecord> getRecordsList(IIdentifier poId) throws DaoException;

    /**
     * Envoi un record (new ou update)
     *
     * @param poId
     *            l'ID de l'enregistrement à updater, ou null pour creation
     * @param poParams
     *            les paramètres d'envoi
     * @throws DaoException
     */
    public abstract void sendRecord(IIdentifier poId, Map<String, Object> poParams) throws DaoException;

    /**
     * Supprime le record donné identifié
     *
     * @param pSURL
     *            l'URL de l'enregistrement à supprimer
     *
     * @throws DaoException
     */
    public abstract void deleteRecord(String pSURL) throws DaoException;

    /**
     * Constitue une URL Web à partir de l'url relative de l'objet.
     *
     * @return l'URL Web de l'objet
     *
     * @param pSBaseURL
     *            l'URL de la page d'où part le lien
     * @param pSURL
     *            l'URL du lien à mapper en URL web
     */
    public abstract String resolveWebURL(final String pSBaseURL, final String pSURL);

    /**
     * Retourne la liste des items d'un datastore.
     *
     * @param psDatastorePath
     *            le dossier représentant la racine du datastore donné
     *
     * @throws DaoException
     */
    public abstract ListItemRecord[] getListItems(final String psDatastorePath) throws DaoException;

    /**
     * Met à jour les identifiants de registration Google Cloud Messaging
     *
     * @param pSURI
     * @param pSRegistrationID
     *
     * @throws DaoException
     */
    public abstract void registerGCMDevice(final String pSURI, final String pSRegistrationID) throws DaoException,
            MalformedURLException;

    /**
     * Counterpart of registerGCMDevice, taking the same URI and registration id and
     * declaring the same DaoException and MalformedURLException.
     */
    public abstract void unregisterGCMDevice(final String pSURI, final String pSRegistrationID) throws DaoException, MalformedURLException;

    /**
     * Authentifie l'utilisateur.
     *
     * @param pSURI
     * @param pSLogin
     * @param pSPassword
     * @return le jeton de session
     * @throws ForbiddenDaoException
     */
    public abstract SessionToken authenticate(final String pSURI, final String pSLogin, final String pSPassword) throws ForbiddenDaoException;

    /**
     * @param psDatastorePath
     * @throws DaoException
     */
    public abstract void registerAppURIs(final String psDatastorePath) throws DaoException;

    /**
     * @param poConnectorURL
     */
    public abstract void setConnectorURL(final URL poConnectorURL);

    /**
     * @return l'URL du connecteur
     */
    public abstract URL getConnectorURL();
}
