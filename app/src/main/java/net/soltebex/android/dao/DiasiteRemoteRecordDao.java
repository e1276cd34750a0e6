/*
 * Talks to the remote site over HTTP(S) and maps its JSON replies onto the app's record entities.
 * authenticate logs in with a retry loop and turns the session cookie of a successful reply into a
 * SessionToken. Later requests go through sendRequest from the base class, whose handler for http
 * and https URLs is the nested class that sends the session id as a Cookie header. Reading methods
 * decode JSON objects or arrays and map I/O and parse failures to DaoException with a reason
 * resource, while registerAppURIs stores the service's endpoint table in the application.
 */
package net.soltebex.android.dao;

import android.content.res.Resources;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.EAppURI;
import net.soltebex.android.dao.net.HTTPRequestHandler;
import net.soltebex.android.dao.net.HTTPResource;
import net.soltebex.android.dao.net.IRequestHandler;
import net.soltebex.android.dao.net.JSONArrayHTTPResponse;
import net.soltebex.android.dao.net.JSONObjectHTTPResponse;
import net.soltebex.android.entities.ListItemRecord;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.entities.SessionToken;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;
import net.soltebex.android.util.WebToolkit;

import org.dravevia.JSONArray;
import org.dravevia.JSONException;
import org.dravevia.JSONObject;

public class DiasiteRemoteRecordDao extends AbstractRemoteRecordsDao<JSONObject> {

	/**
	 * Credentials go in the query string as URL-encoded JSON, with the login quoted by
	 * JSONObject.quote and the password replaced by Toolkit.toMD5 of it. Every failure surfaces as
	 * ForbiddenDaoException, whose reason resource separates a refusal, an unreachable service, a
	 * bad service URL and repeated unexpected replies.
	 */
	@Override
	@SuppressWarnings("unused")
	public SessionToken authenticate(String pSURI, String pSLogin, String pSPassword) throws ForbiddenDaoException {
		HttpURLConnection loConnection = null;
		
		try {
			final Resources loResources = DiaappApplication.getInstance().getResources();
			
			final String lSMD5Password = Toolkit.toMD5(pSPassword);
			
			// The "diasite:" prefix is cut by its length, so pSURI must start with it or the URL
			// would lose leading characters.
			final URL loURL = new URL(
				pSURI.substring("diasite:".length())+
				"?data="+
				URLEncoder.encode(
					"{\"user\":"+
					JSONObject.quote(pSLogin)+
					",\"password\":\""+
					lSMD5Password+
					"\"}",
					"UTF-8"
				)
			);
			
			// Les identifiants (dans la requête) ne sont pas journalisés.
			Log.d("DiaAppLib", "Identification : §", loURL.getProtocol()+"://"+loURL.getAuthority()+loURL.getPath());
			
			//
			// On envoie la requète.
			//
			
			int liRetry = loResources.getInteger(R.integer.max_retry_on_failure);
			// Post-decrement makes the loop run exactly max_retry_on_failure times, e.g. 3 gives
			// attempts with liRetry at 2, 1, 0 after the test; only unexpected status codes come
			// back round, since 200 and 403 return or throw and exceptions leave the loop.
			while(liRetry-- > 0) {
				loConnection = (HttpURLConnection)loURL.openConnection();
				if(loConnection instanceof HttpsURLConnection) {
					((HttpsURLConnection)loConnection).setHostnameVerifier(Toolkit.getDefaultHostnameVerifier());
				}
				
				loConnection.setRequestProperty("User-Agent", WebToolkit.getUserAgent());
				loConnection.setDoInput(true);
				loConnection.setConnectTimeout(loResources.getInteger(R.integer.connect_timeout));
				loConnection.setReadTimeout(loResources.getInteger(R.integer.read_timeout));
				
				loConnection.connect();
				
				switch(loConnection.getResponseCode()) {
					case HttpURLConnection.HTTP_OK:
						//
						// On vérifie que la réponse possède bien un cookie de session.
						//
						int liHeaderIndex = 1;
						String lSHeaderName;
						// Header keys are walked by index from 1, since index 0 may hold the
						// status line, whose null key would end the loop at once; the loop stops
						// at the first index with no key.
						while ((lSHeaderName = loConnection.getHeaderFieldKey(liHeaderIndex)) != null) {
							if ("Set-Cookie".equalsIgnoreCase(lSHeaderName)) {
								String[] laSCookieComponents = loConnection.getHeaderField(liHeaderIndex).split(";");
								
								if(laSCookieComponents.length > 0) {
									String  lSCookieValue = null,
											lSDomain = null,
											lSPath = null;
									
									// Components are scanned from last to first, e.g.
									// "DIASESSID=abc; path=/x; domain=h" gives value abc, path /x
									// and domain h; names match case-insensitively and parts
									// without '=' are ignored.
									int liComponentIndex = laSCookieComponents.length;
									int liEqualPos;
									while(liComponentIndex-- > 0) {
										liEqualPos = laSCookieComponents[liComponentIndex].indexOf('=');
										if(liEqualPos == -1) {
											continue;
										}
										
										final String lSComponentName = laSCookieComponents[liComponentIndex].substring(0, liEqualPos).trim();
										if("diasessid".equalsIgnoreCase(lSComponentName)) {
											lSCookieValue = laSCookieComponents[liComponentIndex].substring(liEqualPos + 1).trim();
										} else if("path".equalsIgnoreCase(lSComponentName)) {
											lSPath = laSCookieComponents[liComponentIndex].substring(liEqualPos + 1).trim();
										} else if("domain".equalsIgnoreCase(lSComponentName)) {
											lSDomain = laSCookieComponents[liComponentIndex].substring(liEqualPos + 1).trim();
										}
									}
									
									// A Set-Cookie without the session name is skipped and the
									// next header is tried; with a domain the token also carries a
									// path, defaulting to "/", otherwise only the value is kept.
									if(lSCookieValue != null) {
										if(lSDomain != null) {
											if(lSPath == null) {
												lSPath = "/";
											}
											
											return new SessionToken(pSURI, lSCookieValue, lSDomain, lSPath);
										}
										
										return new SessionToken(pSURI, lSCookieValue);
									}
								}
							}
							
							++liHeaderIndex;
						}
						
						// A 200 reply with no session cookie counts as refused credentials rather
						// than as a retryable error.
						throw new ForbiddenDaoException("Identifiant de session introuvable");
						
					case HttpURLConnection.HTTP_FORBIDDEN:
						throw new ForbiddenDaoException("Accès refusé");
					default:
						//
						// => l'erreur est inattendue : nouvelle tentative.
						//
						
						Log.w("DiaAppLib", "Réponse inattendue depuis le serveur : "+loConnection.getResponseCode()+" ("+loConnection.getResponseMessage()+")");
						
						// Released through closeConnectionOnError and set to null, so each attempt
						// opens its own connection and the finally block only sees the current
						// one.
						HTTPRequestHandler.closeConnectionOnError(loConnection);
						loConnection = null;
						
						if(liRetry > 0) {
							Log.i("DiaAppLib", "Nouvelle tentative");
						}
						
						continue;
				}
			}
			
			// Reached only when every attempt got an unexpected status code.
			throw new ForbiddenDaoException(R.string.error_server, "Réponse inattendue depuis le serveur");
		} catch(UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this path is treated as
			// impossible.
			throw new InternalError();
		} catch(MalformedURLException e) {
			throw new ForbiddenDaoException(R.string.error_internal, "Service invalide", e);
		} catch(IOException e) {
			throw new ForbiddenDaoException(R.string.error_connect, "Accès au service impossible", e);
		} finally {
			// Runs on every exit, including the successful return from inside the switch, so the
			// last attempt's connection is passed to closeConnectionOnError there too.
			HTTPRequestHandler.closeConnectionOnError(loConnection);
		}
	}
	
	@Override
	protected IRequestHandler getRequestHandler(URL poURL) throws DaoException {
		// Only http and https URLs get the session-cookie handler, which matches its cast to
		// HttpURLConnection; other schemes fall back to the base class.
		final String lSScheme = poURL.getProtocol();
		if("http".equals(lSScheme) || "https".equals(lSScheme)) {
			return new DiasiteHTTPRequestHandler();
		} else {
			return super.getRequestHandler(poURL);
		}
	}
	
	// --------------------------------------------------------------------------
	// CONSULTATION
	// --------------------------------------------------------------------------
	
	@Override
	public RemoteRecord getRecord(IIdentifier poIdentifier) throws DaoException {
		if(poIdentifier == null) {throw new DaoException("Invalid id");}
		
		// Declared outside the try so the JSON error log can name the URL.
		URL loURL = null;
		try {
			loURL = poIdentifier.toURL();
			
			final JSONObjectHTTPResponse loResponse = new JSONObjectHTTPResponse(sendRequest(loURL));
			
			final RemoteRecord loRecord = JSONRemoteRecordDecoder.extract(poIdentifier, loResponse.getResponse());
			// The version stamp comes from the reply's last-modified time, not from the JSON body.
			loRecord.setVersionStamp(loResponse.getLastModifiedTimestamp());
			
			return loRecord;
		} catch(MalformedURLException e) {
			throw new DaoException(e);
		} catch(IOException e) {
			throw new DaoException(R.string.error_connect, e);
		} catch(JSONException e) {
			Log.e("DiaAppLib", "Invalid JSON frame (§)", loURL);
			
			throw new DaoException(R.string.error_server, e);
		}
	}
	
	@Override
	public RemoteRecords<RemoteRecord> getRecordsList(IIdentifier poIdentifier) throws DaoException {
		if(poIdentifier == null) {throw new DaoException("Invalid id");}
		
		URL loURL = null;
		try {
			loURL = poIdentifier.toURL();
			
			final JSONObjectHTTPResponse loResponse = new JSONObjectHTTPResponse(sendRequest(loURL));
			
			// Same flow as getRecord, but the JSON object is decoded as a list and the stamp
			// applies to the whole list.
			final RemoteRecords<RemoteRecord> loRecords = JSONRemoteRecordDecoder.extractList(poIdentifier, loResponse.getResponse());
			loRecords.setVersionStamp(loResponse.getLastModifiedTimestamp());
			
			return loRecords;
		} catch(MalformedURLException e) {
			throw new DaoException(e);
		} catch(IOException e) {
			throw new DaoException(R.string.error_connect, e);
		} catch(JSONException e) {
			Log.e("DiaAppLib", "Invalid JSON frame (§)", loURL);
			
			throw new DaoException(R.string.error_server, e);
		}
	}
	
	// --------------------------------------------------------------------------
	// MODIFICATION
	// --------------------------------------------------------------------------
	
	@Override
	public void sendRecord(IIdentifier poIdentifier, Map<String, Object> poCollectedData) throws DaoException {
		if(poIdentifier == null) {throw new DaoException("Invalid id");}
		
		try {
			// The identifier's URL is handed to saveRecord from the base class together with the
			// collected field map.
			saveRecord(poIdentifier.toURL(), poCollectedData);
		} catch(MalformedURLException e) {
			throw new DaoException(e);
		}
	}
	
	@Override
	public void deleteRecord(String pSURL) throws DaoException {
		if(pSURL == null) {throw new DaoException("Invalid url");}
		
		try {
			final URL loURL = new URL(pSURL);
			
			final HTTPResource loResource = sendRequest(loURL);
			
			// The reply body is not parsed; consume() reporting false is turned into an internal
			// error.
			if(!loResource.consume()) {
				throw new DaoException(R.string.error_internal);
			}
		} catch (MalformedURLException e) {
			throw new DaoException(e);
		}
	}
	
	// --------------------------------------------------------------------------
	
	@Override
	public ListItemRecord[] getListItems(String pSURL) throws DaoException {
		if(pSURL == null) {throw new DaoException("Invalid url");}
		
		URL loURL = null;
		try {
			loURL = new URL(pSURL);
			
			// The reply must be a JSON array of objects each holding string "id" and "label"; an
			// empty array gives an empty result, and a missing key throws JSONException, reported
			// as a server error.
			final JSONArray loArray = new JSONArrayHTTPResponse(sendRequest(loURL)).getResponse();
			final int liLength = loArray.length();
			final ListItemRecord[] laoRecords = new ListItemRecord[liLength];
			
			JSONObject loItem;
			for(int i=0; i<liLength; ++i) {
				loItem = loArray.getJSONObject(i);
				
				laoRecords[i] = new ListItemRecord(loItem.getString("id"), loItem.getString("label"));
			}
			
			return laoRecords;
		} catch (MalformedURLException e) {
			throw new DaoException(e);
		} catch(IOException e) {
			throw new DaoException(R.string.error_connect, e);
		} catch(JSONException e) {
			Log.e("DiaAppLib", "Invalid JSON frame (§)", loURL);
			
			throw new DaoException(R.string.error_server, e);
		}
	}
	
	// --------------------------------------------------------------------------
	
	@Override
	public void registerAppURIs(String pSServiceURI) throws DaoException {
		if(pSServiceURI == null) {throw new DaoException("Invalid url");}
		
		// The text before the first colon is the DAO type prefix, re-attached to every stored URI;
		// the rest is the service URL.
		final int liPosDaoType = pSServiceURI.indexOf(':');
		final String lSDaoType = pSServiceURI.substring(0, liPosDaoType);
		
		URL loURL = null;
		try {
			loURL = new URL(pSServiceURI.substring(liPosDaoType + 1));
			
			final JSONObject loObject = new JSONObjectHTTPResponse(sendRequest(loURL)).getResponse();
			final DiaappApplication loApplication = DiaappApplication.getInstance();
			final URL loParentURL = new URL(loURL + "/");

			String lSType;
			for(final Iterator<?> loIt = loObject.keys() ; loIt.hasNext() ; ) {
				lSType = loIt.next().toString();
				
				// Errors are handled per key, so an unknown type code or malformed value is logged
				// and skipped without aborting the rest; codes for which valueForCode returns null
				// are skipped silently.
				try {
					Log.d("DiaAppLib", "App URI : § = §", lSType, new URL(loParentURL, loObject.getString(lSType)));
					
					final EAppURI lEType = EAppURI.valueForCode(lSType);
					if(lEType != null) {
						//
						// On sauve le préfixe du DAO en même temps.
						//
						loApplication.setAppURI(lEType, lSDaoType + ':' + new URL(loParentURL, loObject.getString(lSType)).toExternalForm());
					}
				} catch(IllegalArgumentException e) {
					Log.e("DiaAppLib", "Bad app URI type : §", lSType);
				} catch(MalformedURLException e) {
					Log.e("DiaAppLib", "Malformed URI for type : §", lSType);
				}
			}
		} catch (MalformedURLException e) {
			throw new DaoException(e);
		} catch(IOException e) {
			throw new DaoException(R.string.error_connect, e);
		} catch(JSONException e) {
			Log.e("DiaAppLib", "Invalid JSON frame (§)", loURL);
			
			throw new DaoException(R.string.error_server, e);
		}
	}
	
	// --------------------------------------------------------------------------
	// GCM
	// --------------------------------------------------------------------------
	
	@Override
	public void registerGCMDevice(final String pSURI, final String pSRegistrationID) throws DaoException, MalformedURLException {
		sendGCMId(pSURI, pSRegistrationID);
	}
	
	@Override
	public void unregisterGCMDevice(final String pSURI, final String pSRegistrationID) throws DaoException, MalformedURLException {
		sendGCMId(pSURI, pSRegistrationID);
	}
	
	private void sendGCMId(final String pSURI, final String pSRegistrationID) throws DaoException, MalformedURLException {
		if(pSURI == null) {
			throw new MalformedURLException("uri == null");
		}
		
		// The eight-character "diasite:" prefix is removed when present, so plain URLs are
		// accepted too.
		final String lSURL = pSURI.startsWith("diasite:") ? pSURI.substring(8) : pSURI;
		
		final URL loURL = new URL(lSURL);
		
		final Map<String, Object> loData = new HashMap<String, Object>();
		// The registration id goes into a JSON string under the single form field "data", posted
		// with the handler chosen for the URL's scheme.
		loData.put("data",	"{\"type\":\"android\",\"regId\":\"" + pSRegistrationID + "\"}");
		
		getRequestHandler(loURL).postData(loURL, loData);
	}
	
	// --------------------------------------------------------------------------
	
	@Override
	public String resolveWebURL(String pSBaseURL, String pSURL) {
		URL loURL = null;
		try {
			final URL loReferrerURL = new URL(pSBaseURL);
			
			if(pSURL.indexOf("://") == -1) {
				if(pSURL.startsWith("/")) {
					// Chemin absolu.
					loURL = new URL(
						loReferrerURL.getProtocol() + "://" +
						loReferrerURL.getAuthority() +
						pSURL
					);
				} else {
					loURL = new URL(
						loReferrerURL.getProtocol() + "://" +
						loReferrerURL.getAuthority() +
						loReferrerURL.getPath() + '/'
						+ pSURL
					);
				}
			} else {
				loURL = new URL(pSURL);
			}
			
			// Only URLs on the referrer's host are returned; another host or any malformed input
			// gives null.
			if(loReferrerURL.getHost().equals(loURL.getHost())) {
				return loURL.toExternalForm();
			} else {
				return null;
			}
		} catch(MalformedURLException e) {
			return null;
		}
	}
	
	// --------------------------------------------------------------------------
	
	public static class DiasiteHTTPRequestHandler extends HTTPRequestHandler {
		/**
		 * The base connection is cast to HttpURLConnection, so this handler works only for http
		 * and https, as getRequestHandler arranges.
		 */
		@Override
		protected URLConnection openConnection(URL poURL, String pSSessionId) throws IOException {
			HttpURLConnection loConnection = (HttpURLConnection)super.openConnection(poURL, pSSessionId);
			
			// On envoi le cookie directement dans le header pour qu'il s'envoi
			// systématiquement (sans vérifier le domaine et le chemin,
			// ce qu'on maitrise pas toujours).
			
			if(pSSessionId != null) {
				// setRequestProperty replaces any Cookie value already on the connection; the name
				// is sent as DIASESSID, while authenticate matched it in any letter case.
				loConnection.setRequestProperty("Cookie", "DIASESSID="+pSSessionId);
			}
			
			return loConnection;
		}
	}
}
