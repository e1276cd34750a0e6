package net.soltebex.android.dao;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.net.ByteArrayHTTPResource;
import net.soltebex.android.dao.net.HTTPLocalImageFile;
import net.soltebex.android.dao.net.HTTPResource;
import net.soltebex.android.dao.net.InputStreamURLConnectionHTTPResource;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;

import org.dravevia.JSONException;

/**
 * Cache pour les réponses HTTP et les images.
 *
 * Les réponses HTTP et les références des images sont stockées dans une BDD SQLite.
 *
 * Les réponses HTTP sont compressées en GZIP si leur taille atteint au moins 200 octets.
 */
public class HTTPCache {
	/**
	 * Pour constituer la base de données du cache
	 */
	private final CacheSQLiteOpenHelper coDBManager;

	/**
	 * Format de dates au format MySQL (UTC).
	 *
	 * TODO externaliser ailleurs !!
	 */
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat MYSQL_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Nom de la table contenant les réponses upstream.
	 */
	private static final String DB_TABLE_HTTP_CACHE = "http_cache";

	/**
	 * Nom de la table des images.
	 */
	private static final String DB_TABLE_IMAGES_CACHE = "images_cache";

	/**
	 * Indique qu'une ressource de type HTTP est concernée par l'action.
	 */
	public static final int CACHE_HTTP = 1;

	/**
	 * Indique qu'une ressource de type image est concernée par l'action.
	 */
	public static final int CACHE_IMAGES = 2;

	/**
	 * Si une ressource atteint au moins cette taille, celle-ci est Zippée.
	 */
	private static final int GZIP_SIZE_THRESHOLD = 200;

	// définition de fuseau horaire
	static {
		MYSQL_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Instance du singleton.
	 */
	private static final HTTPCache INSTANCE = new HTTPCache();

	/**
	 * @return l'instance du singleton
	 */
	public static final HTTPCache getInstance() {
		return INSTANCE;
	}

	/**
	 * (Constructeur privé)
	 */
	private HTTPCache() {
		// The helper reads DiaappApplication.getInstance() when built, and INSTANCE is built at
		// class load, so this class must not be touched before the application instance exists.
		coDBManager = new CacheSQLiteOpenHelper();
	}

	@Override
	protected void finalize() throws Throwable {
		coDBManager.close();

		super.finalize();
	}

	/**
	 * Vide le cache.
	 *
	 * @param piCacheType
	 *            le ou les type(s) de caches à vider (combinaison de la constante CACHE_*) :<ul>
	 *            <li><i>CACHE_HTTP</i> : vide le cache HTTP ;</li>
	 *            <li><i>CACHE_IMAGES</i> : vide le cache image (images téléchargées) ;</li>
	 *            <li><i>CACHE_HTTP | CACHE_IMAGES</i> : vide les deux.</li>
	 *            </ul>
	 */
	public void clear(int piCacheType) {
		final SQLiteDatabase loDatabase = coDBManager.getWritableDatabase();

		// vide le cache HTTP
		if ((piCacheType & CACHE_HTTP) == CACHE_HTTP) {
			loDatabase.delete(DB_TABLE_HTTP_CACHE, null, null);
		}

		// vide le cache des images
		if ((piCacheType & CACHE_IMAGES) == CACHE_IMAGES) {
			// Images are removed one by one through removeCachedImage so that their files are
			// deleted too, not just the rows.
			Cursor loCursor = null;

			try {
				loCursor = loDatabase.query(DB_TABLE_IMAGES_CACHE, new String[] {
						"url", "width", "height", "pathfile", "filesize", "expiration", "lastmodified" },
					null, null, null, null, "expiration", null);

				if (loCursor.moveToFirst()) {
					do {
						try {
							// Column indexes follow the projection above: 6 is lastmodified and 5
							// is expiration, in the constructor's order; now=0 and expired=true
							// only serve the removal.
							removeCachedImage(new HTTPLocalImageFile(
									new URL(loCursor.getString(0)), new File(loCursor.getString(3)), loCursor.getInt(1), loCursor.getInt(2), //
									loCursor.getLong(6), loCursor.getLong(5),
									0, true));
						}

						// ne devrait jamais se produire
						catch (final MalformedURLException exc) {
						}
					} while (loCursor.moveToNext());
				}
			} // finally
			finally {
				if (loCursor != null) {
					loCursor.close();
				}
			}
		}
	}

	/**
	 * Retourne une image depuis le cache.
	 *
	 * @param poURL
	 *            URL de l'image
	 * @param piMinBBWidth
	 *            largeur associée à l'image en cache
	 * @param piMinBBHeight
	 *            hauteur associée à l'image en cache
	 * @return l'image stockée dans un objet HTTPLocalImageFile si elle existe, null
	 *         sinon
	 */
	public HTTPLocalImageFile getCachedImage(final URL poURL, final int piMinBBWidth, final int piMinBBHeight) {
		final String lSURL = getCanonicalizedURL(poURL);
		final SQLiteDatabase loDatabase = coDBManager.getReadableDatabase();
		Cursor loCursor = null;

		// The key is (url, width, height): the same URL cached for another bounding box is a
		// separate row. The sizes are ints concatenated into SQL; only the URL is bound.
		try {
			loCursor = loDatabase.query(DB_TABLE_IMAGES_CACHE, new String[] {
					"pathfile", "expiration", "lastmodified" }, //
				"url=? AND width=" + piMinBBWidth + " AND height=" + piMinBBHeight,
				new String[] {
						lSURL },
				null, null, null, null);

			// image trouvée => vérifie la validitée du fichier en local
			if (loCursor.moveToFirst()) {
				final File loFile = new File(loCursor.getString(0));

				// vérifie que le fichier existe bien
				if (loFile.exists() && loFile.canRead()) {
					final long llNow = System.currentTimeMillis();
					final long llExpiration = loCursor.getLong(1);

					// Expired images are still returned, flagged expired (expiration strictly
					// before now); the caller decides whether to refresh.
					return new HTTPLocalImageFile(poURL, loFile, piMinBBWidth, piMinBBHeight,
							loCursor.getLong(2), // lastmodified
							llExpiration, llNow,
							llExpiration < llNow);
				}
			}
		} // finally
		finally {
			if (loCursor != null) {
				loCursor.close();
			}
		}

		return null;
	}

	/**
	 * Réalise le nettoyage des anciennes images (si la quota de place est atteint)
	 * pour <b>accueuillir la nouvelle image à stocker</b> ("intégrée" au calcul).
	 *
	 * @param piLengthToAdd
	 *            la taille de la nouvelle image (en octets)
	 */
	private void manageImageSizeQuota(final int piLengthToAdd) {

		// récupère la taille majorée du cache
		final SQLiteDatabase loDatabase = coDBManager.getReadableDatabase();
		Cursor loCursor = null;

		try {
			loCursor = loDatabase.query(DB_TABLE_IMAGES_CACHE, new String[] {
					"SUM(filesize)" },
				null, null, null, null, null, null);

			// somme des tailles récupérée
			if (loCursor.moveToFirst()) {
				// Sizes are summed in an int, so the cache total and the quota must stay below
				// 2^31 bytes. The new image has no row yet, so its size is added here: 9,800,000
				// stored + 500,000 new against a quota of 10,000,000 gives 10,300,000, which
				// triggers eviction.
				int liTotalSize = loCursor.getInt(0) + piLengthToAdd;

				// taille à ne pas dépasser
				final int liQuota = DiaappApplication.getInstance().getResources().getInteger(
						R.integer.cache_quota);

				// si quota dépassé : vide le cache des images expirant le plus tôt
				if (liTotalSize > liQuota) {

					// reselectionne avec tri adéquat
					loCursor.close();
					loCursor = null;

					// Sorted by ascending expiration, so the entries expiring soonest are evicted
					// first.
					loCursor = loDatabase.query(DB_TABLE_IMAGES_CACHE, new String[] {
							"url", "width", "height", "pathfile", "filesize", "expiration", "lastmodified" },
						null, null, null, null, "expiration", null);

					// supprime les images jusqu'à repasser sous le quota
					if (loCursor.moveToFirst()) {
						do {
							try {
								removeCachedImage(new HTTPLocalImageFile(
										new URL(loCursor.getString(0)), new File(loCursor.getString(3)), loCursor.getInt(1), loCursor.getInt(2), //
										loCursor.getLong(6), loCursor.getLong(5),
										0, true));

								// soustrait à la taille totale
								liTotalSize -= loCursor.getInt(4);
							}

							// ne devrait jamais se produire
							catch (final MalformedURLException exc) {
							}
						} while (liTotalSize > liQuota && loCursor.moveToNext());
					}
				}
			}
		} // finally
		finally {
			if (loCursor != null) {
				loCursor.close();
			}
		}
	}

	/**
	 * Télécharge le contenu de la ressource donnée dans un fichier du cache d'images.
	 *
	 * @param psBaseURL
	 *            l'URL désignant la ressource à télécharger (doit correspondre à celle
	 *            donnée dans la ressource)
	 * @param poResource
	 *            la ressource contenant l'image
	 *
	 * @return le fichier contenant l'image à utiliser par l'application
	 * @throws IOException
	 *             si un problème est survenu lors de la lecture sur la ressource
	 */
	public File putCachedImageToDisk(final String psBaseURL, final InputStreamURLConnectionHTTPResource poResource)
			throws IOException {
		// getContentLength() returns -1 when the size is unknown; the quota is then applied after
		// the download, from the real file length.
		final int liContentLength = poResource.getConnection().getContentLength();

		// si connu => constitue de la place avant de réaliser la copie
		if (liContentLength != -1) {
			manageImageSizeQuota(liContentLength);
		}

		// lance le téléchargement de l'image
		final Application loApplication = DiaappApplication.getInstance();

		// dossier cache (externe si possible)
		File loCacheRoot = null;

		// SDK >= Android 2.2: répertoire externe
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// getExternalCacheDir() exists from API 8 and can return null when external storage is
			// unavailable.
			loCacheRoot = loApplication.getExternalCacheDir();
		}

		// SDK < Android 2.2 ou cache externe indisponible => utilise le cache interne
		if (loCacheRoot == null) {
			loCacheRoot = loApplication.getCacheDir();
		}

		// crée le dossier s'il n'existe pas
		final File loImagesCacheRoot = new File(loCacheRoot, "images");
		// The mkdirs() result is ignored; if the folder cannot be created, the FileOutputStream
		// below throws.
		loImagesCacheRoot.mkdirs();

		// fichier d'enregistrement
		final int liDotPos = psBaseURL.lastIndexOf('.');
		// The name is the MD5 of the URL requested, sized variant included, plus the text from the
		// base URL's last '.', e.g. ".../logo.png" gives "<md5>.png". Each width/height entry of
		// one URL therefore has its own file.
		final File loTargetFile = new File(loImagesCacheRoot,
				Toolkit.toMD5(poResource.getURLString()) + (liDotPos <= psBaseURL.lastIndexOf('/') ? "" :
						psBaseURL.substring(liDotPos)));

		final HttpURLConnection loConnection = poResource.getConnection();
		Log.d("DiaAppLib", "Downloading file content from § to §",
				loConnection.getURL(), loTargetFile);

		OutputStream loOutputStream = null;
		try {
			// lecture
			final BufferedInputStream loInputStream = new BufferedInputStream(loConnection.getInputStream());

			loOutputStream = new BufferedOutputStream(new FileOutputStream(loTargetFile));

			final byte[] loBuffer = new byte[8192];
			for (int liRead; (liRead = (loInputStream.read(loBuffer))) != -1;) {
				loOutputStream.write(loBuffer, 0, liRead);
			}

			loOutputStream.flush();
		}
		catch (final IOException ioExc) {
			final String lSMessage = "Impossible de transférer l'image " + poResource.getURLString()
					+ " vers l'emplacement " + loTargetFile;
			Log.e("DiaAppLib", lSMessage);

			throw ioExc;
		} // dans tous les cas, termine l'opération
		finally {
			if (loOutputStream != null) {
				try {
					loOutputStream.close();
				}
				catch (final IOException e) {
				}
			}

			// déconnexion HTTP
			loConnection.disconnect();
		}

		// la taille n'est connue qu'après le téléchargement du fichier
		if (liContentLength == -1) {
			// l'ancienne ligne pointant sur ce fichier est remplacée : elle ne doit pas être évincée
			coDBManager.getWritableDatabase().delete(DB_TABLE_IMAGES_CACHE, "pathfile=?", new String[] {
					loTargetFile.getAbsolutePath() });
			manageImageSizeQuota((int) loTargetFile.length());
		}

		return loTargetFile;
	}

	/**
	 * Ajoute une image dans le cache.
	 *
	 * @param psBaseURL
	 *            l'URL désignant la ressource à stocker
	 * @param poResource
	 *            la ressource contenant l'image
	 * @param piMinBBWidth
	 *            largeur associée à l'image en cache
	 * @param piMinBBHeight
	 *            hauteur associée à l'image en cache
	 * @return l'image stockée dans un objet HTTPLocalImageFile
	 * @throws IOException
	 *             si un problème est survenu lors de la lecture sur la ressource
	 */
	public HTTPLocalImageFile putCachedImage(final String psBaseURL, final InputStreamURLConnectionHTTPResource poResource,
			final int piMinBBWidth, final int piMinBBHeight)
			throws IOException {
		// Arguments run left to right: a malformed URL throws (as an IOException) before anything
		// is downloaded.
		final HTTPLocalImageFile loCacheFile = new HTTPLocalImageFile(new URL(psBaseURL),
				putCachedImageToDisk(psBaseURL, poResource), piMinBBWidth, piMinBBHeight,
				poResource.getLastModifiedTimestamp(),
				poResource.getExpirationTimestamp(),
				poResource.getReplyTimestamp(), poResource.isExpired());
		// The row is written only once the file is complete, so a failed download never gets a
		// row.
		putCachedImage(loCacheFile);

		return loCacheFile;
	}

	/**
	 * Ajoute une image dans le cache.
	 *
	 * @param poFile
	 *            l'image à stocker
	 */
	public void putCachedImage(final HTTPLocalImageFile poFile) {
		final String lSURL = getCanonicalizedURL(poFile.getURL());
		final SQLiteDatabase loDatabase = coDBManager.getWritableDatabase();
		final ContentValues loValues = new ContentValues();

		loValues.put("lastmodified", poFile.getLastModifiedTimestamp());
		loValues.put("expiration", poFile.getExpirationTimestamp());
		loValues.put("pathfile", poFile.getLocalFile().getAbsolutePath());
		loValues.put("filesize", poFile.getLocalFile().length());

		// met à jour la date si l'enregistrement existe déjà
		// sinon, ajoute une nouvelle ligne étant donné qu'il n'y a pas
		// d'enregistrements
		if (loDatabase.update(DB_TABLE_IMAGES_CACHE, loValues, "url=? AND width=" + poFile.getWidth() + " AND height=" + poFile.getHeight(), new String[] {
				lSURL }) == 0) {
			loValues.put("url", lSURL);
			loValues.put("width", poFile.getWidth());
			loValues.put("height", poFile.getHeight());

			loDatabase.insert(DB_TABLE_IMAGES_CACHE, null, loValues);
		}
	}

	/**
	 * Met à jour la date d'expiration de cette ressource dans le cache.
	 *
	 * @param poFile
	 *            l'image à mettre à jour
	 */
	public void updateCachedImage(final HTTPLocalImageFile poFile) {
		final SQLiteDatabase loDatabase = coDBManager.getWritableDatabase();
		final ContentValues loValues = new ContentValues();

		// met à jour la date d'expiration
		loValues.put("expiration", poFile.getExpirationTimestamp());
		// Only expiration changes; the file, size and lastmodified are kept. With no matching row
		// nothing happens.
		loDatabase.update(DB_TABLE_IMAGES_CACHE, loValues, "url=? AND width=" + poFile.getWidth() + " AND height=" + poFile.getHeight(), new String[] {
				getCanonicalizedURL(poFile.getURL()) });
	}

	/**
	 * Supprime une image du cache (fichier local et enregistrement).
	 *
	 * @param poFile
	 *            l'image à supprimer
	 */
	public void removeCachedImage(final HTTPLocalImageFile poFile) {
		// The file is deleted before the row and the result is ignored, so the row goes even if
		// the file was already gone.
		poFile.getLocalFile().delete();

		final SQLiteDatabase loDatabase = coDBManager.getWritableDatabase();
		loDatabase.delete(DB_TABLE_IMAGES_CACHE, "url=? AND width=" + poFile.getWidth() + " AND height=" + poFile.getHeight(),
				new String[] {
						getCanonicalizedURL(poFile.getURL()) });
	}

	/**
	 * Retourne une réponse depuis le cache, si elle existe.
	 *
	 * @param poURL
	 *            l'URL de la ressource
	 * @return l'objet correspondant à la ressource stockée si elle existe, null sinon
	 * @throws JSONException
	 */
	public HTTPResource getCachedResource(final URL poURL) throws JSONException {
		final String lSURL = getCanonicalizedURL(poURL);
		final SQLiteDatabase loDatabase = coDBManager.getReadableDatabase();
		Cursor loCursor = null;

		try {
			// requête
			loCursor = loDatabase.query(DB_TABLE_HTTP_CACHE, new String[] {
					"response", "expiration", "lastmodified", "zipped" },
				"url=?", new String[] {
						lSURL },
				null, null, null, null);

			// ressource trouvée => récupération de la réponse en mémoire
			if (loCursor.moveToFirst()) {

				// récupération de la réponse éventuellement Zippée
				byte[] laResponse = loCursor.getBlob(0);

				// zipped=1 marks a gzip blob; any other value is returned as stored.
				if (loCursor.getInt(3) == 1) {
					GZIPInputStream loInputStream = null;

					try {
						loInputStream = new GZIPInputStream(
								new ByteArrayInputStream(laResponse), 8192);

						final byte[] laBuffer = new byte[8192];
						byte[] laBytesTmp, laDecodedResponse = null;

						int liDecodedResponseLength = 0, liRead;
						// Grows the array by exactly each chunk read, so the result has the
						// decoded length. It stays null only if nothing decodes, which cannot come
						// from putCachedResource since it zips only 200+ bytes.
						while ((liRead = loInputStream.read(laBuffer)) != -1) {
							laBytesTmp = laDecodedResponse;
							laDecodedResponse = new byte[liDecodedResponseLength + liRead];

							if (laBytesTmp != null) {
								System.arraycopy(laBytesTmp, 0, laDecodedResponse, 0, liDecodedResponseLength);
							}

							System.arraycopy(laBuffer, 0, laDecodedResponse, liDecodedResponseLength, liRead);

							liDecodedResponseLength += liRead;
						}

						laResponse = laDecodedResponse;
					}

					// exception
					catch (final IOException exc) {
						Log.e("DiaAppLib", "Impossible de dézipper le contenu de la ressource §",
								poURL.toString());

						// A corrupt gzip blob is treated like a miss; the row stays in the table.
						return null;
					} // finally
					finally {
						// ferme le flux
						if (loInputStream != null) {
							try {
								loInputStream.close();
							} catch (final IOException exc) {
							}
						}
					}
				}

				final long llNow = System.currentTimeMillis();

				// crée l'objet représentant la ressource
				return new ByteArrayHTTPResource(poURL,
						laResponse,
						loCursor.getLong(2), // lastmodified
						loCursor.getLong(1), // expiration
						llNow, loCursor.getLong(1) < llNow);
			}
		} // finally
		finally {
			if (loCursor != null) {
				loCursor.close();
			}
		}

		return null;
	}

	/**
	 * Stocke une ressource dans le cache.
	 *
	 * @param poResource
	 *            la ressource dont la réponse sera stockée dans le cache
	 */
	public void putCachedResource(final HTTPResource poResource) {
		// URL canonisée de la ressource
		final String lSURL = getCanonicalizedURL(poResource.getURL());
		boolean lbIsZipped = false;

		// réponse en octets à stocker
		byte[] laResponse;

		try {
			laResponse = poResource.getDataAsByteArray();

			if (laResponse == null) {
				// A resource with no data stores nothing and skips the expiry cleanup as well.
				return;
			}
		} catch (final IOException exc) {
			Log.e("DiaAppLib", "Impossible de stocker la ressource en cache : §", exc.toString());
			return;
		}

		// Zip si la réponse est assez grande
		if (laResponse.length >= GZIP_SIZE_THRESHOLD) {
			GZIPOutputStream loZipStream = null;
			ByteArrayOutputStream loZippedBytesStream = new ByteArrayOutputStream();

			try {
				loZipStream = new GZIPOutputStream(loZippedBytesStream);
				// lbIsZipped becomes true only after the whole write succeeded; a write failure
				// stores the raw bytes with zipped=0.
				loZipStream.write(laResponse);

				lbIsZipped = true;
			} // exception
			catch (final IOException exc) {
				lbIsZipped = false;
			} finally {
				if (loZipStream != null) {
					try {
						loZipStream.close();
					} catch (final IOException exc) {
					}

					if (lbIsZipped) {
						// toByteArray() must come after close(), which writes the gzip trailer;
						// reading earlier would store a stream that cannot be fully decoded.
						laResponse = loZippedBytesStream.toByteArray();
					}
				}
			}
		}

		final SQLiteDatabase loDatabase = coDBManager.getWritableDatabase();

		// nettoie le cache : supprime les caches périmées depuis 2 jours le long d'une
		// boucle
		final long llNow = System.currentTimeMillis();
		Cursor loCursor = null;
		SQLiteStatement loDeleteStatement = null;

		try {
			loCursor = loDatabase.query(DB_TABLE_HTTP_CACHE, new String[] {
					"rowid" },
				"(" + llNow + " - expiration) > 172800000", null, null, null, null, null);

			if (loCursor.moveToFirst()) {
				loDeleteStatement = loDatabase.compileStatement("DELETE FROM " + DB_TABLE_HTTP_CACHE + " WHERE rowid=?");

				do {
					loDeleteStatement.bindLong(1, loCursor.getLong(0)); // rowid
					loDeleteStatement.execute();
				} while (loCursor.moveToNext());
			}
		} // finally
		finally {
			if (loDeleteStatement != null) {
				loDeleteStatement.close();
			}

			if (loCursor != null) {
				loCursor.close();
			}
		}

		final ContentValues loValues = new ContentValues();

		loValues.put("lastmodified", poResource.getLastModifiedTimestamp());
		loValues.put("expiration", poResource.getExpirationTimestamp());
		loValues.put("response", laResponse);
		loValues.put("zipped", lbIsZipped ? 1 : 0);

		// met à jour la date si l'enregistrement existe déjà
		// sinon, ajoute une nouvelle ligne étant donné qu'il n'y a pas d'enregistrements
		if (loDatabase.update(DB_TABLE_HTTP_CACHE, loValues, "url=?", new String[] {
				lSURL }) == 0) {
			loValues.put("url", lSURL);

			loDatabase.insert(DB_TABLE_HTTP_CACHE, null, loValues);
		}
	}

	/**
	 * Met à jour la date d'expiration d'une ressource dans le cache.
	 *
	 * @param poResource
	 *            la ressource à mettre à jour
	 */
	public void updateCachedResource(final HTTPResource poResource) {
		final SQLiteDatabase loDatabase = coDBManager.getWritableDatabase();

		final ContentValues loValues = new ContentValues();

		// met à jour la date d'expiration
		loValues.put("expiration", poResource.getExpirationTimestamp());
		loDatabase.update(DB_TABLE_HTTP_CACHE, loValues, "url=?", new String[] {
				getCanonicalizedURL(poResource.getURL()) });
	}

	/**
	 * Retourne l'URL du cache pour une requête donnée. Utilisé pour normaliser l'URL par
	 * les différentes classes du cache
	 *
	 * @param poURL
	 *            l'URL à "normaliser"
	 * @return une clé pour l'url donnée
	 */
	private String getCanonicalizedURL(final URL poURL) {
		final StringBuilder lSKey = new StringBuilder();

		// protocole
		lSKey.append(poURL.getProtocol()).append("://");

		// login
		if (poURL.getUserInfo() != null) {
			lSKey.append(poURL.getUserInfo()).append('@');
		}

		// nom du serveur
		lSKey.append(poURL.getHost());

		// port
		if (poURL.getPort() != -1) {
			lSKey.append(':').append(poURL.getPort());
		}

		// chemin
		lSKey.append(poURL.getPath());

		// requête
		if (poURL.getQuery() != null) {
			// Parameters are sorted as whole "name=value" strings, so "b=2&a=1" and "a=1&b=2" give
			// the same key; duplicates are kept. An explicit default port (":80") and the fragment
			// still make the key differ.
			final String[] laSParams = poURL.getQuery().split("&");
			Arrays.sort(laSParams);
			lSKey.append('?');

			for (int i = 0; i < laSParams.length; ++i) {
				if (i > 0) {
					lSKey.append('&');
				}

				lSKey.append(laSParams[i]);
			}
		}

		// réference
		if (poURL.getRef() != null) {
			lSKey.append('#').append(poURL.getRef());
		}

		return lSKey.toString();
	}

	/**
	 * Classe permettant de créer la structure des bases de données.
	 *
	 */
	private static class CacheSQLiteOpenHelper extends SQLiteOpenHelper {
		/**
		 * Constructeur
		 */
		CacheSQLiteOpenHelper() {
			// Version 2: raising this number runs onUpgrade on existing installations.
			super(DiaappApplication.getInstance().getApplicationContext(), "diaapp_http_cache.db",
					null, 2);
		}

		@Override
		public void onCreate(final SQLiteDatabase poDatabase) {
			// table de ressources HTTP en cache
			poDatabase.execSQL("CREATE TABLE " + DB_TABLE_HTTP_CACHE + " ("
					+ "url TEXT NOT NULL UNIQUE," // clé unique : URL canonisée de la ressource
					+ "lastmodified INT NOT NULL,"
					+ "expiration INT NOT NULL,"
					+ "zipped INT NOT NULL,"
					+ "response BLOB" // contenu de la réponse (éventuellement gzippé)
					+ ");");

			poDatabase.execSQL("CREATE INDEX IF NOT EXISTS http_cache_url_idx ON " + DB_TABLE_HTTP_CACHE + " (url);");

			// table des images en cache
			poDatabase.execSQL("CREATE TABLE " + DB_TABLE_IMAGES_CACHE + " ("
					+ "url TEXT NOT NULL," // indexé avec width et height
					+ "width INT NOT NULL,"
					+ "height INT NOT NULL,"
					+ "lastmodified INT NOT NULL,"
					+ "expiration INT NOT NULL,"
					+ "pathfile TEXT NOT NULL," // chemin local du fichier de l'image
					+ "filesize INT NOT NULL" // taille du fichier image
					+ ");");

			poDatabase.execSQL("CREATE INDEX IF NOT EXISTS images_cache_uwh_idx ON " + DB_TABLE_IMAGES_CACHE + " (url, width, height);");
		}

		/**
		 * Leaves the schema and rows unchanged; it only deletes files in the images folder that no
		 * row refers to.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase poDatabase, final int piOldVersion, final int piNewVersion) {
			// Remove all obsolete files (present in file system, but not in database):
			// check presence of each existing file in database. If not present, delete
			// file.

			final Application loApplication = DiaappApplication.getInstance();

			// dossier cache (externe si possible)
			File loCacheRoot = null;

			// SDK >= Android 2.2: répertoire externe
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				loCacheRoot = loApplication.getExternalCacheDir();
			}

			// SDK < Android 2.2 ou cache externe indisponible => utilise le cache interne
			if (loCacheRoot == null) {
				loCacheRoot = loApplication.getCacheDir();
			}

			final File loImagesCacheRoot = new File(loCacheRoot, "images");

			// dossier images existant
			if (loImagesCacheRoot.exists()) {
				// liste des fichiers stockés dans le cache
				final File[] laoCachedImages = loImagesCacheRoot.listFiles();

				// recherche chaque fichier dans la base
				final SQLiteStatement loStatement = poDatabase.compileStatement(
						"SELECT 1 FROM " + DB_TABLE_IMAGES_CACHE + " WHERE pathfile=?");

				try {
					for (int i = laoCachedImages.length; i-- > 0;) {
						try {
							loStatement.bindString(1, laoCachedImages[i].getAbsolutePath());
							// simpleQueryForLong() throws SQLiteDoneException when no row matches,
							// which is how a missing path is detected.
							loStatement.simpleQueryForLong();
						}

						// absence en base => suppression du fichier
						catch (final SQLiteDoneException exc) {
							laoCachedImages[i].delete();
						}
					}
				} // finally
				finally {
					loStatement.close();
				}
			}
		}
	}
}
