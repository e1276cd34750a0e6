/*
 * Fetches remote resources over HTTP or HTTPS behind the shared HTTPCache, and posts form data,
 * signing in again when the server answers 403. sendRequest looks in the cache first and calls
 * sendNetworkHTTPRequest only on a miss or an expired entry, passing the cached Last-Modified time
 * so the server may answer 304. postData chooses multipart encoding when any value is a File and
 * URL-encoding otherwise. Every path opens its connection through openConnection and releases
 * failed connections through closeConnectionOnError. On 403, doIdentification registers a fresh
 * SessionToken and the request is sent again.
 */
package net.soltebex.android.dao.net;

import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.BadDataDaoException;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.ForbiddenDaoException;
import net.soltebex.android.dao.HTTPCache;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.dao.NotModifiedDaoException;
import net.soltebex.android.entities.SessionToken;
import net.soltebex.android.util.ITransientPhysicalObject;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;
import net.soltebex.android.util.WebToolkit;

import org.dravevia.JSONException;

public class HTTPRequestHandler implements IRequestHandler {
	/**
	 * Returns the cached resource when it has not expired. Otherwise it loads the resource from
	 * the network and stores or refreshes the cache entry. JSON and IO failures are wrapped in
	 * DaoException along with the URL.
	 */
	@Override
	public HTTPResource sendRequest(URL poURL) throws DaoException {
		HTTPCache loCache = HTTPCache.getInstance();
		HTTPResource loResource;

		try {
			loResource = loCache.getCachedResource(poURL);

			if (loResource == null) {
				Log.d("DiaAppLib", "No cache entry found / Loading §", poURL);
				// -1 fails the plLastModifiedTimestamp > 0 test, so a cache miss sends no
				// If-Modified-Since header.
				loResource = sendNetworkHTTPRequest(poURL, -1);
				// Only cacheable responses are stored, so a no-cache or no-store resource is
				// fetched again on every call.
				if (loResource.isCacheable()) loCache.putCachedResource(loResource);
			} else if (loResource.isExpired()) {
				try {
					// Sends the cached Last-Modified time as If-Modified-Since. A 200 returns a
					// new resource that replaces the entry, and a 304 comes back as
					// NotModifiedDaoException.
					loResource = sendNetworkHTTPRequest(poURL, loResource.getLastModifiedTimestamp());
					Log.d("DiaAppLib", "Cache entry expired and updated for §", poURL);
					loCache.putCachedResource(loResource);
				} catch (NotModifiedDaoException e) {
					Log.d("DiaAppLib", "Cache entry expired but not modified for §", poURL);

					// On 304 the cached body is kept and only its timestamps are moved forward, so
					// the entry counts as fresh again until the new expiration.
					loResource.updateTimestamps(e.getLastModifiedTimestamp(), e.getExpirationTimestamp(),
							e.getRequestTimestamp());
					loCache.updateCachedResource(loResource);
				}
			} else Log.d("DiaAppLib", "Cache hit for §", poURL);
		} catch (JSONException e) {
			throw new DaoException("Invalid JSON frame (" + poURL + ")", e);
		} catch (IOException e) {
			throw new DaoException("IO error (" + poURL + ")", e);
		}

		return loResource;
	}

	/**
	 * Opens a GET connection with up to max_retry_on_failure attempts. On 200 it returns a
	 * resource that keeps the connection open for reading, and on 304 it throws
	 * NotModifiedDaoException carrying the computed timestamps. Expiration comes from
	 * Cache-Control, then Expires. Last-Modified falls back to the Date header.
	 */
	public InputStreamURLConnectionHTTPResource sendNetworkHTTPRequest(URL poURL, long plLastModifiedTimestamp)
			throws DaoException, IOException {
		HttpURLConnection loConnection = null;
		Resources loResources = DiaappApplication.getInstance().getResources();
		String lSSessionId = SessionToken.getSessionId(poURL);

		// When no session exists for this URL and config_auth_forceatstartup is set, the user
		// signs in before the first attempt rather than waiting for a 403.
		if (lSSessionId == null) {
			if (DiaappApplication.getInstance().getConfigurationBoolValue("config_auth_forceatstartup")) {
				// Identification préalable obligatoire
				doIdentification();

				lSSessionId = SessionToken.getSessionId(poURL);
			}
		}

		try {
			int liStatus = HttpURLConnection.HTTP_OK;

			// If this value is 0 or less the loop never runs, liStatus stays 200, and the method
			// ends in the generic DaoException below.
			int liRetry = loResources.getInteger(R.integer.max_retry_on_failure);

			// Each pass of this loop is one attempt. Any status other than 200 or 304, or an
			// IOException, uses up an attempt; 200 and 304 leave the method, and 403 identifies
			// again before the next attempt.
			while (liRetry-- > 0) {
				// The session id is handed to openConnection only. The base openConnection ignores
				// it, so any use of it depends on an override.
				loConnection = (HttpURLConnection) openConnection(poURL, lSSessionId);

				if (loConnection instanceof HttpsURLConnection) {
					((HttpsURLConnection) loConnection).setHostnameVerifier(Toolkit.getDefaultHostnameVerifier());
				}

				loConnection.setUseCaches(false);
				loConnection.setDoOutput(false);
				loConnection.setRequestProperty("User-Agent", WebToolkit.getUserAgent());
				loConnection.setRequestProperty("Accept-Language",
						DiaappApplication.getInstance().getResources().getConfiguration().locale.getLanguage());

				// A value of 0 or below means there is no cached copy, so the request is not
				// conditional.
				if (plLastModifiedTimestamp > 0) {
					loConnection.setIfModifiedSince(plLastModifiedTimestamp);
				}

				loConnection.setConnectTimeout(loResources.getInteger(R.integer.connect_timeout));
				loConnection.setReadTimeout(loResources.getInteger(R.integer.read_timeout));

				try {
					loConnection.connect();

					liStatus = loConnection.getResponseCode();
					switch (liStatus) {
						case HttpURLConnection.HTTP_OK:
						case HttpURLConnection.HTTP_NOT_MODIFIED: {
							// getDate returns the Date header in milliseconds, or 0 when the
							// header is absent. Expiration times are computed from this server
							// time.
							long llRefTimestamp = loConnection.getDate();
							long llExpirationTimestamp = Long.MIN_VALUE;

							// Lecture de l'entête Cache-Control
							String lSCacheControl = loConnection.getHeaderField("Cache-Control");
							if (lSCacheControl != null) {
								// Directives are scanned from last to first. no-cache or no-store
								// stops the scan with expiration 0, which wins even if a max-age
								// was already read further right.
								String[] laSCacheControl = lSCacheControl.split(",");
								int liIndex = laSCacheControl.length;
								String lSName;

								while (liIndex-- > 0) {
									int liEqPos = laSCacheControl[liIndex].indexOf('=');

									if (liEqPos == -1) {
										lSName = laSCacheControl[liIndex].trim();
									} else {
										lSName = laSCacheControl[liIndex].substring(0, liEqPos).trim();
									}
									if ("no-cache".equals(lSName) || "no-store".equals(lSName)) {
										// Pas de cache possible pour cette
										// ressource
										llExpirationTimestamp = 0;
										break;
									} else if ("max-age".equals(lSName) || "s-maxage".equals(lSName)) {
										// Example: Date = 1,000,000 ms and max-age=60 give
										// 1,000,000 + 60 × 1000 = 1,060,000. A non-numeric value
										// throws NumberFormatException, which is not caught here.
										llExpirationTimestamp = llRefTimestamp
												+ (Integer.parseInt(laSCacheControl[liIndex]
												.substring(liEqPos + 1).trim()) * 1000L);
									}
								}
							}

							// Long.MIN_VALUE marks "no usable Cache-Control directive".
							// getExpiration then returns the Expires header, or 0 when it is
							// absent.
							if (llExpirationTimestamp == Long.MIN_VALUE) {
								// Pas de directive Cache-Control exploitable.
								// Utiliser l'entête Expires
								llExpirationTimestamp = loConnection.getExpiration();
							}

							long llLastModified = loConnection.getLastModified();

							// Without a Last-Modified header the server Date is used, so a later
							// If-Modified-Since still has a reference time.
							if (llLastModified == 0) {
								llLastModified = llRefTimestamp;
							}

							if (liStatus == HttpURLConnection.HTTP_OK) {
								// The resource takes ownership of the open connection. Setting
								// loConnection to null keeps the finally block from draining and
								// disconnecting it.
								InputStreamURLConnectionHTTPResource loHTTPResource = new InputStreamURLConnectionHTTPResource(
										loConnection, llLastModified, llExpirationTimestamp, llRefTimestamp, false);
								// La connexion reste ouverte pour la lecture de la ressource
								loConnection = null;
								return loHTTPResource;
							} else {
								// A 304 leaves through an exception, and the finally block closes
								// the connection because loConnection is still set.
								throw new NotModifiedDaoException(llLastModified, llExpirationTimestamp,
										llRefTimestamp);
							}
						}

						case HttpURLConnection.HTTP_FORBIDDEN: {
							Log.d("DiaAppLib", "Accès refusé - Identification");
							// The failed connection is released before signing in. A fresh
							// connection is then opened with the new session on the next pass.
							closeConnectionOnError(loConnection);
							loConnection = null;

							doIdentification();
							lSSessionId = SessionToken.getSessionId(poURL);

							// Relance de la ressource une fois identifié
							Log.d("DiaAppLib", "Rechargement de la ressource après identification réussie");

							// The next attempt of the loop uses the session just registered.
							// doIdentification throws ForbiddenDaoException when no login or
							// password is stored, which ends the chain.
							break;
						}

						default: {
							Log.w("DiaAppLib", "Réponse inattendue depuis le serveur : " + liStatus + " ("
									+ loConnection.getResponseMessage() + ")");

							// The connection is closed here but loConnection keeps its reference.
							// The next pass or the finally block overwrites or closes it again.
							closeConnectionOnError(loConnection);

							if (liRetry > 0) Log.i("DiaAppLib", "Nouvelle tentative");
						}
					}
				} catch (IOException e) {
					Log.w("DiaAppLib", "Perte de connexion au serveur", e);

					// Once the last attempt fails with an IOException, error_connect is thrown at
					// once instead of falling through to the status checks below.
					closeConnectionOnError(loConnection);
					loConnection = null;

					if (liRetry > 0) Log.i("DiaAppLib", "Nouvelle tentative");
					else throw new DaoException("Données indisponibles (" + poURL.toString() + ")",
							R.string.error_connect, e);
				}
			}

			// The loop ran out of attempts. The status of the final attempt decides the message,
			// so a 403 on the last attempt reports error_forbidden.
			if (liStatus == HttpURLConnection.HTTP_INTERNAL_ERROR) {
				throw new DaoException("Données indisponibles (" + poURL.toString() + ")", R.string.error_server);
			} else if (liStatus == HttpURLConnection.HTTP_FORBIDDEN) {
				throw new DaoException("Données indisponibles (" + poURL.toString() + ")", R.string.error_forbidden);
			} else throw new DaoException("Données indisponibles (" + poURL.toString() + ")");
		} finally {
			// This is a no-op after the success path, because loConnection is null there.
			closeConnectionOnError(loConnection);
		}
	}

	/**
	 * Ouvre la connexion vers l'URL. Méthode redéfinissable, le sessionId
	 * n'étant pas utilisé par cette implémentation.
	 */
	protected URLConnection openConnection(URL poURL, String pSSessionId) throws IOException {
		// Kept overridable so a subclass can attach the session id to the connection.
		return poURL.openConnection();
	}

	/**
	 * Drains and closes the input stream and the error stream, ignoring read and close failures,
	 * then disconnects. A null connection is ignored.
	 */
	public static void closeConnectionOnError(HttpURLConnection poConnection) {
		if (poConnection != null) {
			byte[] layBuffer = new byte[1024];
			InputStream loStream;

			// getInputStream throws IOException for error statuses. That exception is swallowed so
			// the error stream below is still drained.
			if (poConnection.getDoInput()) {
				try {
					loStream = poConnection.getInputStream();
					if (loStream != null) {
						try {
							while (true) {
								if (loStream.read(layBuffer) == -1) break;
							}
						} catch (IOException e) {
						} finally {
							try {
								loStream.close();
							} catch (IOException e) {
							}
						}
					}
				} catch (IOException e) {
				}
			}

			loStream = poConnection.getErrorStream();
			if (loStream != null) {
				try {
					while (true) {
						if (loStream.read(layBuffer) == -1) break;
					}
				} catch (IOException e) {
				} finally {
					try {
						loStream.close();
					} catch (IOException e) {
					}
				}
			}

			// disconnect runs after both streams are consumed, even if either read failed.
			poConnection.disconnect();
		}
	}

	/**
	 * Effectue l'identification de l'utilisateur et mémorise le token de
	 * session.
	 * 
	 * @throws DaoException
	 */
	private void doIdentification() throws DaoException {
		// Reads the stored login and password and authenticates against the DAO registered for
		// config_auth_uri. Callers read SessionToken.getSessionId again afterwards to pick up the
		// registered token.
		SharedPreferences loPreferences = DiaappApplication.getPreferences();

		String lSLogin = loPreferences.getString("account_login", "");
		String lSPassword = loPreferences.getString("account_password", "");

		// With no stored credentials, ForbiddenDaoException ends any retry chain before a network
		// call is made.
		if (lSLogin.length() == 0 || lSPassword.length() == 0) {
			throw new ForbiddenDaoException("Login ou mot de passe non renseigné");
		}

		String lSURI = DiaappApplication.getInstance().getConfigurationValue("config_auth_uri");
		IRemoteRecordDao loAuthDao = DiaappApplication.getRegistry().getDaoByURI(lSURI);

		if (loAuthDao == null) {
			throw new DaoException("Service d'identification incorrect");
		}

		SessionToken loToken = loAuthDao.authenticate(lSURI, lSLogin, lSPassword);
		// A null token leaves the previous session state untouched, so the retried request may
		// receive 403 again.
		if (loToken != null) {
			loToken.register();
		}
	}

	/**
	 * Envoi d'un POST des données. Sélectionne le format d'encodage
	 * multipart/form-data ou application/x-www-form-urlencoded suivant si les
	 * données contiennent des fichiers ou non.
	 * 
	 * @param poData
	 *            les informations à émettre
	 * @throws DaoException
	 */
	@Override
	public void postData(URL poURL, Map<String, Object> poData) throws DaoException {
		// Wrapped values are unwrapped before the File test. A single File anywhere in the map
		// sends the whole map as multipart.
		for (Object loValue : poData.values()) {
			if (loValue instanceof ITransientPhysicalObject) {
				loValue = ((ITransientPhysicalObject) loValue).getObject();
			}
			if (loValue instanceof File) {
				sendMultiPartRecord(poURL, poData);
				return;
			}
		}
		sendFormEncodedRecord(poURL, poData);
	}

	/**
	 * Envoi d'une table contenant des données binaires au format
	 * multipart/form-data.
	 * 
	 * @param poCollectedData
	 *            les informations à émettre
	 * @throws DaoException
	 */
	private void sendMultiPartRecord(URL poURL, Map<String, Object> poCollectedData) throws DaoException {
		// Allows one sign-in and retry on 403. The retry passes false, so a second 403 fails
		// rather than looping.
		sendMultiPartRecord(poURL, poCollectedData, true);
	}

	/**
	 * Falls back to application/octet-stream when the file name does not map to a known type.
	 */
	private static String guessFileContentType(String pSFileName) {
		String lSType = URLConnection.guessContentTypeFromName(pSFileName);
		return lSType != null ? lSType : "application/octet-stream";
	}

	private void sendMultiPartRecord(URL poURL, Map<String, Object> poCollectedData, boolean pbIdentify)
			throws DaoException {
		Log.d("DiaAppLib", "Envoi requête POST / multipart : §", poURL);

		Resources loResources = DiaappApplication.getInstance().getResources();
		// The boundary is the current time in hexadecimal, for example 18f3a2b4c5d.
		String lSBoundary = Long.toHexString(System.currentTimeMillis());
		HttpURLConnection loConnection = null;

		try {
			URLConnection loURLConnection = openConnection(poURL, SessionToken.getSessionId(poURL));

			if (!(loURLConnection instanceof HttpURLConnection)) {
				throw new DaoException("Invalid target");
			}

			if (loURLConnection instanceof HttpsURLConnection) {
				((HttpsURLConnection) loURLConnection).setHostnameVerifier(Toolkit.getDefaultHostnameVerifier());
			}

			loConnection = (HttpURLConnection) loURLConnection;

			loConnection.setUseCaches(false);
			loConnection.setRequestMethod("POST");
			loConnection.setRequestProperty("User-Agent", WebToolkit.getUserAgent());
			loConnection.setConnectTimeout(loResources.getInteger(R.integer.connect_timeout));
			loConnection.setReadTimeout(loResources.getInteger(R.integer.read_timeout));

			loConnection.setRequestProperty("Accept-Charset", "UTF-8");
			loConnection.setRequestProperty("Accept-Language",
					DiaappApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
			loConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + lSBoundary);

			// Calcul de la taille de la requête (pour positionner
			// Content-Length)
			int liFixedFileHeaderSize = ("--" + lSBoundary
					+ "\r\nContent-Disposition: form-data; name=\"\"; filename=\"\"\r\nContent-Type: \r\nContent-Transfer-Encoding: binary\r\n\r\n\r\n")
					.getBytes("UTF-8").length;
			// Each template contains every fixed byte of one part. Only the key, the file name,
			// the content type, the value or the file length needs to be added per entry.
			// Content-Length must match the bytes written below exactly.
			int liFixedFieldHeaderSize = ("--" + lSBoundary
					+ "\r\nContent-Disposition: form-data; name=\"[]\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n\r\n")
					.getBytes("UTF-8").length;
			int liBodySize = 0;

			for (Map.Entry<String, Object> loEntry : poCollectedData.entrySet()) {
				Object loValue = loEntry.getValue();

				if (loValue instanceof ITransientPhysicalObject) {
					loValue = ((ITransientPhysicalObject) loValue).getObject();
				}

				if (loValue != null) {
					if (loValue instanceof File) {
						File loFile = (File) loValue;
						String lSFileName = loFile.getName();

						// Adds the fixed file header, the UTF-8 lengths of the key, the file name
						// and the guessed type, and the raw file length. The sum is narrowed to
						// int by the compound assignment.
						liBodySize += liFixedFileHeaderSize + loEntry.getKey().getBytes("UTF-8").length
								+ lSFileName.getBytes("UTF-8").length
								+ guessFileContentType(lSFileName).getBytes("UTF-8").length
								+ loFile.length();
					} else if (loValue instanceof Collection<?>) {
						Collection<?> laoValues = (Collection<?>) loValue;
						String lSKey = loEntry.getKey();

						// Each element becomes its own part named key[], so each one counts one
						// full field header.
						for (Object loValueItem : laoValues) {
							liBodySize += lSKey.getBytes("UTF-8").length + liFixedFieldHeaderSize
									+ loValueItem.toString().getBytes("UTF-8").length;
						}
					} else if (loValue instanceof Object[]) {
						Object[] laoValues = (Object[]) loValue;
						String lSKey = loEntry.getKey();

						int liIndex = laoValues.length;
						while (liIndex-- > 0) {
							liBodySize += lSKey.getBytes("UTF-8").length + liFixedFieldHeaderSize
									+ laoValues[liIndex].toString().getBytes("UTF-8").length;
						}
					} else {
						// Single fields are written without "[]", so the two bytes of "[]" in the
						// template are subtracted. Example: key "a" with value "b" counts 1 +
						// (header − 2) + 1.
						liBodySize += loEntry.getKey().getBytes("UTF-8").length + (liFixedFieldHeaderSize - 2)
								+ loValue.toString().getBytes("UTF-8").length;
					}
				}
			}

			// A map whose values are all null has nothing to send, so the method fails before
			// writing anything.
			if (liBodySize == 0) {
				throw new BadDataDaoException();
			}

			// The closing "--boundary--\r\n" is added to the total here because the loop above
			// does not count it.
			loConnection.setRequestProperty("Content-Length", String.valueOf(liBodySize
					+ ("--" + lSBoundary + "--\r\n").getBytes("UTF-8").length));

			loConnection.setDoOutput(true);

			// Envoi des données

			OutputStream loOutput = null;
			PrintWriter loWriter = null;
			byte[] layBuffer = null;

			try {
				loOutput = loConnection.getOutputStream();
				// The PrintWriter wraps the same raw stream that file bytes are written to. It
				// must be flushed before raw writes so text and binary stay in order.
				loWriter = new PrintWriter(new OutputStreamWriter(loOutput, "UTF-8"), true);

				for (Map.Entry<String, Object> loEntry : poCollectedData.entrySet()) {
					Object loValue = loEntry.getValue();

					if (loValue instanceof ITransientPhysicalObject) {
						loValue = ((ITransientPhysicalObject) loValue).getObject();
					}

					if (loValue != null) {
						if (loValue instanceof File) {
							File loFile = (File) loValue;

							// The part header is flushed before the file bytes go directly to
							// loOutput.
							loWriter.append("--" + lSBoundary + "\r\n").append(
									"Content-Disposition: form-data; name=\"" + loEntry.getKey() + "\"; filename=\""
											+ loFile.getName() + "\"").append("\r\n").append(
									"Content-Type: " + guessFileContentType(loFile.getName()))
									.append("\r\n").append("Content-Transfer-Encoding: binary").append("\r\n").append(
											"\r\n").flush();

							InputStream loFileInput = null;
							try {
								loFileInput = new FileInputStream(loFile);
								if (layBuffer == null) layBuffer = new byte[2048];
								while (true) {
									int liRead = loFileInput.read(layBuffer);
									if (liRead == -1) {
										break;
									}
									loOutput.write(layBuffer, 0, liRead);
								}
								// Flush explicite du OutputStream suite à
								// l'écriture brute
								loOutput.flush();
							} finally {
								if (loFileInput != null) {
									try {
										loFileInput.close();
									} catch (IOException e) {
									}
								}
							}
							// This CRLF closes the file part and matches the trailing "\r\n"
							// counted in the fixed file header.
							loWriter.append("\r\n").flush();
						} else if (loValue instanceof Collection<?>) {
							Collection<?> laoValues = (Collection<?>) loValue;
							String lSKey = loEntry.getKey();

							for (Object loValueItem : laoValues) {
								loWriter.append("--" + lSBoundary + "\r\n")
										.append(
												"Content-Disposition: form-data; name=\"" + lSKey + "[]\"")
										.append("\r\n").append("Content-Type: text/plain; charset=UTF-8").append(
												"\r\n").append("\r\n").append(loValueItem.toString()).append("\r\n");
							}
							loWriter.flush();
						} else if (loValue instanceof Object[]) {
							Object[] laoValues = (Object[]) loValue;
							String lSKey = loEntry.getKey();

							int liIndex = laoValues.length;
							// Array items are written from the last to the first, the same order
							// used when counting their size.
							while (liIndex-- > 0) {
								loWriter.append("--" + lSBoundary + "\r\n")
										.append(
												"Content-Disposition: form-data; name=\"" + lSKey + "[]\"")
										.append("\r\n").append("Content-Type: text/plain; charset=UTF-8").append(
												"\r\n").append("\r\n").append(laoValues[liIndex].toString())
										.append("\r\n");
							}
							loWriter.flush();
						} else {
							loWriter.append("--" + lSBoundary + "\r\n").append(
									"Content-Disposition: form-data; name=\"" + loEntry.getKey() + "\"").append("\r\n")
									.append("Content-Type: text/plain; charset=UTF-8").append("\r\n").append("\r\n")
									.append(loValue.toString()).append("\r\n").flush();
						}
					}
				}

				// The closing boundary is flushed by the writer close in the finally block.
				loWriter.append("--" + lSBoundary + "--\r\n");

			} finally {
				// Closing the writer also closes loOutput. The raw stream is closed directly only
				// if the writer was never created.
				if (loWriter != null) {
					loWriter.close();
				} else if (loOutput != null) {
					try {
						loOutput.close();
					} catch (IOException e) {
					}
				}
			}

			try {
				// Reading the response code completes the request. Only 200 returns normally.
				int liStatus = loConnection.getResponseCode();
				switch (liStatus) {
					case HttpURLConnection.HTTP_OK: {
						// Only the original wrapper values are cleaned up, and only after a 200,
						// so a failed post keeps them for another try.
						for (Object loValue : poCollectedData.values()) {
							if (loValue instanceof ITransientPhysicalObject) {
								((ITransientPhysicalObject) loValue).cleanup();
							}
						}
						return;
					}

					case HttpURLConnection.HTTP_BAD_REQUEST: {
						throw new BadDataDaoException();
					}

					case HttpURLConnection.HTTP_FORBIDDEN: {
						if (!pbIdentify) {
							throw new DaoException("Impossible de transmettre les informations", R.string.error_forbidden);
						}
						Log.d("DiaAppLib", "Accès refusé - Identification");

						closeConnectionOnError(loConnection);
						loConnection = null;

						doIdentification();

						// Relance de la ressource une fois identifié
						Log.d("DiaAppLib", "Rechargement de la ressource après identification réussie");

						// loConnection is already null, so the finally block does not close it
						// again after the recursive call.
						sendMultiPartRecord(poURL, poCollectedData, false);
						return;
					}

					default: {
						Log.w("DiaAppLib", "Réponse inattendue depuis le serveur : " + liStatus + " ("
								+ loConnection.getResponseMessage() + ")");
					}
				}
			} catch (IOException e) {
				Log.w("DiaAppLib", "Perte de connexion au serveur", e);
			}

			// Unexpected statuses and response read failures both end here with error_connect.
			throw new DaoException("Impossible de transmettre les informations", R.string.error_connect);
		} catch (DaoException e) {
			// DaoException is caught first so it passes through unchanged instead of being wrapped
			// by the Throwable handler below.
			throw e;
		} catch (IOException e) {
			throw new DaoException("Connexion au serveur impossible", R.string.error_connect);
		} catch (Throwable e) {
			throw new DaoException(e);
		} finally {
			closeConnectionOnError(loConnection);
		}
	}

	/**
	 * Envoi d'une table sans données binaires au format
	 * application/x-www-form-urlencoded.<br>
	 * <br>
	 * 
	 * @param poCollectedData
	 *            les informations à émettre
	 * @throws DaoException
	 */
	private void sendFormEncodedRecord(URL poURL, Map<String, Object> poCollectedData) throws DaoException {
		// The same single sign-in retry rule as the multipart path.
		sendFormEncodedRecord(poURL, poCollectedData, true);
	}

	private void sendFormEncodedRecord(URL poURL, Map<String, Object> poCollectedData, boolean pbIdentify)
			throws DaoException {
		Log.d("DiaAppLib", "Envoi requête POST / x-www-form-urlencoded : §", poURL);

		// Préparation des données à envoyer

		Resources loResources = DiaappApplication.getInstance().getResources();
		// The body is built fully before any connection is opened, so an empty map fails without
		// network traffic.
		StringBuilder lSQuery = new StringBuilder();

		try {
			for (Map.Entry<String, Object> loEntry : poCollectedData.entrySet()) {
				Object loValue = loEntry.getValue();

				if (loValue instanceof ITransientPhysicalObject) {
					loValue = ((ITransientPhysicalObject) loValue).getObject();
				}

				if (loValue != null) {
					if (loValue instanceof Collection<?>) {
						Collection<?> laoValues = (Collection<?>) loValue;
						String lSKey = loEntry.getKey();

						for (Object loValueItem : laoValues) {
							if (lSQuery.length() > 0) lSQuery.append('&');
							// Keys are written as given and only values are encoded. Example: t =
							// [x, y] gives t[]=x&t[]=y, and n = "a b" gives n=a+b.
							lSQuery.append(lSKey).append("[]=").append(URLEncoder.encode(loValueItem.toString(), "UTF-8"));
						}
					} else if (loValue instanceof Object[]) {
						Object[] loValues = (Object[]) loValue;
						String lSKey = loEntry.getKey();

						int liIndex = loValues.length;
						// Array items are appended from the last to the first.
						while (liIndex-- > 0) {
							if (lSQuery.length() > 0) lSQuery.append('&');
							lSQuery.append(lSKey).append("[]=").append(
									URLEncoder.encode(loValues[liIndex].toString(), "UTF-8"));
						}
					} else {
						if (lSQuery.length() > 0) lSQuery.append('&');
						lSQuery.append(loEntry.getKey()).append('=').append(
								URLEncoder.encode(loValue.toString(), "UTF-8"));
					}
				}
			}

			if (lSQuery.length() == 0) {
				throw new BadDataDaoException();
			}

			// The byte length of this array becomes Content-Length, which is exact because the
			// body is written in a single call.
			byte[] layData = lSQuery.toString().getBytes("UTF-8");

			// Préparation de la requête

			HttpURLConnection loConnection = null;
			try {

				URLConnection loURLConnection = openConnection(poURL, SessionToken.getSessionId(poURL));

				if (!(loURLConnection instanceof HttpURLConnection)) {
					throw new DaoException("Invalid target");
				}

				loConnection = (HttpURLConnection) loURLConnection;

				loConnection.setUseCaches(false);
				loConnection.setRequestMethod("POST");
				loConnection.setRequestProperty("User-Agent", WebToolkit.getUserAgent());
				loConnection.setConnectTimeout(loResources.getInteger(R.integer.connect_timeout));
				loConnection.setReadTimeout(loResources.getInteger(R.integer.read_timeout));

				loConnection.setRequestProperty("Accept-Charset", "UTF-8");

				loConnection.setRequestProperty("Accept-Language",
						DiaappApplication.getInstance().getResources().getConfiguration().locale.getLanguage());

				loConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				loConnection.setRequestProperty("Content-Length", String.valueOf(layData.length));

				loConnection.setDoOutput(true);

				OutputStream loOutput = null;
				try {
					loOutput = loConnection.getOutputStream();
					loOutput.write(layData);
					loOutput.flush();
				} finally {
					if (loOutput != null) {
						try {
							loOutput.close();
						} catch (IOException e) {
						}
					}
				}

				try {
					// Status handling matches the multipart path: 200 cleans up and returns, 400
					// means bad data, and 403 signs in once and resends.
					int liStatus = loConnection.getResponseCode();
					switch (liStatus) {
						case HttpURLConnection.HTTP_OK: {
							for (Object loValue : poCollectedData.values()) {
								if (loValue instanceof ITransientPhysicalObject) {
									((ITransientPhysicalObject) loValue).cleanup();
								}
							}
							return;
						}

						case HttpURLConnection.HTTP_BAD_REQUEST: {
							throw new BadDataDaoException();
						}

						case HttpURLConnection.HTTP_FORBIDDEN: {
							if (!pbIdentify) {
								throw new DaoException("Impossible de transmettre les informations", R.string.error_forbidden);
							}
							Log.d("DiaAppLib", "Accès refusé - Identification");

							closeConnectionOnError(loConnection);
							loConnection = null;

							doIdentification();

							// Relance de la ressource une fois identifié
							Log.d("DiaAppLib", "Rechargement de la ressource après identification réussie");

							// Resent with pbIdentify false, so another 403 becomes a DaoException
							// with error_forbidden.
							sendFormEncodedRecord(poURL, poCollectedData, false);
							return;
						}
						default: {
							Log.w("DiaAppLib", "Réponse inattendue depuis le serveur : " + liStatus + " ("
									+ loConnection.getResponseMessage() + ")");
						}
					}

				} catch (IOException e) {
					Log.w("DiaAppLib", "Perte de connexion au serveur", e);
				}

				throw new DaoException("Impossible de transmettre les informations", R.string.error_connect);
			} catch (DaoException e) {
				throw e;
			} catch (IOException e) {
				throw new DaoException("Connexion au serveur impossible", R.string.error_connect);
			} catch (Throwable e) {
				throw new DaoException(e);
			} finally {
				closeConnectionOnError(loConnection);
			}

		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this branch cannot normally be
			// reached.
			throw new InternalError();
		}
	}
}
