package net.soltebex.android.dao;

import java.net.URL;

/**
 * Implémentation abstraite d'un dao d'enregistrements avec information de configuration d'URL de connecteur.
 */
public abstract class AbstractRecordsDao implements IRemoteRecordDao {

    /**
     * Null until setConnectorURL is called.
     */
    private URL coConnectorURL;

    /**
     * Constructeur protégé créateur des instances.
     */
    protected AbstractRecordsDao() {

    }

    @Override
    public URL getConnectorURL() {
        return coConnectorURL;
    }

    @Override
    public void setConnectorURL(final URL poConnectorURL) {
        coConnectorURL = poConnectorURL;
    }

    /**
     * Always returns null at this level, whatever the arguments.
     */
    @Override
    public String resolveWebURL(final String pSBaseURL, final String pSURL) {
        return null;
    }

}
