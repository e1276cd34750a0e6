package net.soltebex.android.entities;

import java.net.URL;
import java.util.ArrayList;

import net.soltebex.android.util.Log;

/**
 * A session identifier tied to an authentication service and, optionally, a cookie domain and
 * path. Registered tokens live in one static list. Every access to that list synchronizes on the
 * list itself.
 */
public class SessionToken {

    private static final ArrayList<SessionToken> SESSION_IDS = new ArrayList<SessionToken>();

    private final String cSAuthServiceURI;

    private final String cSSessionID;

    private final String cSDomain;

    private final String cSPath;

    /**
     * Récupère l'identifiant de session correspondant à l'URL donnée.
     * 
     * @param poURL
     *            L'URI du service distant associé à une opération de récupération de données
     * @return L'identifiant de session qui doit être fourni pour l'opération de récupération de données ou <code>null</code> si aucune ne correspond
     */
    public static String getSessionId(final URL poURL) {
        synchronized (SessionToken.SESSION_IDS) {
            final ArrayList<SessionToken> loIds = SessionToken.SESSION_IDS;
            // Searches from the most recently registered token backwards, so the newest matching
            // token wins.
            for (int loIt = loIds.size(); loIt-- > 0;) {
                final SessionToken loToken = loIds.get(loIt);
                if (loToken.match(poURL)) {
                    return loToken.getSessionId();
                }
            }

            return null;
        }
    }

    /**
     * Indique si des sessions sont actives pour le service distant dont l'URI d'authentification est pSURI.
     * 
     * @param pSURI
     *            L'URI d'authentification du service distant
     * @return Vrai si des sessions sont actives pour le service distant spécifié, faux sinon
     */
    public static boolean hasActiveSessions(final String pSURI) {
        synchronized (SessionToken.SESSION_IDS) {
            final ArrayList<SessionToken> loIds = SessionToken.SESSION_IDS;
            for (int loIt = loIds.size(); loIt-- > 0;) {
                final SessionToken loToken = loIds.get(loIt);
                // pSURI must be non-null.
                if (pSURI.equals(loToken.getAuthServiceURI())) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Supprime toutes les sessions applicatives encore actives.
     */
    public static void clearSessions() {
        synchronized (SessionToken.SESSION_IDS) {
            SessionToken.SESSION_IDS.clear();
        }
    }

    /**
     * @param pSAuthServiceURI
     * @param pSSessionID
     */
    public SessionToken(final String pSAuthServiceURI, final String pSSessionID) {
        // A token without a domain matches every URL.
        this(pSAuthServiceURI, pSSessionID, null, null);
    }

    /**
     * Crée le SessionToken à partir de son URI d'authentification, de l'identifiant de session applicatif ainsi que des paramètres du cookie de session.
     * 
     * Les paramètres pSDomain et pSPath peuvent être null si le service d'authentification n'a pas retourné de cookie associé à la session.
     * 
     * @param pSAuthServiceURI
     *            L'URI du service utilisé pour procéder à l'authentification de l'utilisateur
     * @param pSSessionID
     *            L'identifiant de la nouvelle session applicative
     * @param pSDomain
     *            Le domaine pour lequel pSSessionID est valable
     * @param pSPath
     *            La chemin dans le sous-domaine de pSDomain pour lequel pSSessionID est valable
     */
    public SessionToken(final String pSAuthServiceURI, final String pSSessionID, final String pSDomain, final String pSPath) {
        this.cSAuthServiceURI = pSAuthServiceURI;
        this.cSSessionID = pSSessionID;
        this.cSDomain = pSDomain;
        this.cSPath = pSPath;

        // The session identifier itself is not passed to the log.
        Log.d("DiaAppLib", "Identification effectuée / Session §", "****");
    }

    /**
     * A token is only found by the static lookups after registration. Registering the same token
     * twice adds it twice.
     */
    public void register() {
        synchronized (SessionToken.SESSION_IDS) {
            SessionToken.SESSION_IDS.add(this);
        }
    }

    public String getSessionId() {
        return this.cSSessionID;
    }

    public String getAuthServiceURI() {
        return this.cSAuthServiceURI;
    }

    /**
     * Matches when the URL host falls within cSDomain and the URL path falls within cSPath. A null
     * domain matches any URL, and the path is not checked in that case. When a domain is set,
     * cSPath must be non-null.
     */
    public boolean match(final URL poURL) {
        // Vérification du domaine
        if (this.cSDomain != null) {
            final boolean lbIsLocalDomain = ".local".equalsIgnoreCase(this.cSDomain);

            // On ignore les domaines internet ne contenant pas de point
            int liEmbeddedDotInDomain = this.cSDomain.indexOf('.');
            // A leading dot does not count. The domain needs a dot that is neither its first nor
            // its last character: ".example.com" qualifies, ".com" and "example." do not.
            if (liEmbeddedDotInDomain == 0) {
                liEmbeddedDotInDomain = this.cSDomain.indexOf('.', 1);
            }

            if (lbIsLocalDomain || (liEmbeddedDotInDomain != -1 && liEmbeddedDotInDomain != (this.cSDomain.length() - 1))) { // Cas domaine correct uniquement

                final String lSHost = poURL.getHost();

                int liFirstDotInHost = lSHost.indexOf('.');
                // With ".local", hosts that have no dot skip the host check entirely. All other
                // hosts are checked.
                if (liFirstDotInHost != -1 || !lbIsLocalDomain) { // Les hôtes sans point (ex. localhost) ne sont acceptés sans vérification que pour le domaine .local
                    int loHostDiff = lSHost.length() - this.cSDomain.length();
                    if (loHostDiff == 0) {
                        if (!lSHost.equalsIgnoreCase(this.cSDomain)) {
                            return false;
                        }
                    } else if (loHostDiff > 0) {
                        liFirstDotInHost = lSHost.substring(0, loHostDiff).indexOf('.');
                        if (liFirstDotInHost != -1 || !lSHost.substring(loHostDiff).equalsIgnoreCase(this.cSDomain)) {
                            return false;
                        }
                    } else if (loHostDiff == -1) {
                        /*
                         * Autorise le cas où l'hôte est le domaine sans son point initial
                         */
                        if (this.cSDomain.charAt(0) != '.' || !lSHost.equalsIgnoreCase(this.cSDomain.substring(1))) {
                            return false;
                        }
                    } else {
                        // A host shorter than the domain by 2 or more never matches.
                        return false;
                    }
                }

                // Vérification du path (si le chemin de l'URL est un sous-ensemble du chemin de la session)
                final String lSPath = poURL.getPath();
                final int loPathLength = lSPath.length();
                // An empty URL path matches only a session path of "/".
                if (loPathLength == 0) {
                    return this.cSPath.equals("/");
                }

                // Equal lengths require an exact, case-sensitive match. Otherwise the URL path
                // must begin with the session path plus '/' (unless it already ends with one): "/app"
                // matches "/app/list" but not "/application", and "/" matches every path.
                return loPathLength == this.cSPath.length() ? lSPath.equals(this.cSPath) : lSPath.startsWith(this.cSPath.endsWith("/") ? this.cSPath : this.cSPath + '/');
            } else {
                return false;
            }
        }

        return true;
    }

}
