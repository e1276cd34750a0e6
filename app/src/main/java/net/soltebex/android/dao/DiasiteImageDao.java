/*
 * Loads remote images as drawables through the shared HTTP cache. Both getters strip a scheme
 * prefix up to the first colon to get the real URL, then decode the cached local file with
 * BitmapFactory. getPreview only reads what is already cached. getImage fills a missing entry, or
 * revalidates an expired one, through downloadImage. downloadImage rewrites the URL for the
 * requested size, sends it through the site's request handler with an optional last-modified time,
 * and stores the reply in the cache.
 */
package net.soltebex.android.dao;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.net.HTTPLocalImageFile;
import net.soltebex.android.dao.net.InputStreamURLConnectionHTTPResource;
import net.soltebex.android.util.Log;

public class DiasiteImageDao implements IImageDao {
	
	@Override
	public boolean isImmediateLoading() {
		return false;
	}

	@Override
	public Drawable getPreview(String pSURI, int piPreferredWidth, int piPreferredHeight) {
		final int liColonPos = pSURI.indexOf(':');
		final String lSBaseURL = pSURI.substring(liColonPos + 1);
		try {
			final URL loBaseURL = new URL(lSBaseURL);
			
			final HTTPCache loCache = HTTPCache.getInstance();
			
			//
			// Seule une entrée déjà présente dans le cache est utilisée.
			//
			HTTPLocalImageFile loFile = loCache.getCachedImage(loBaseURL, piPreferredWidth, piPreferredHeight);
			
			// A cache miss yields no preview and nothing is downloaded here, so callers get null
			// until getImage has fetched the image.
			if(loFile == null) {
				return null;
			}
			
			final BitmapFactory.Options loOptions = new BitmapFactory.Options();
			loOptions.inSampleSize = 1;
			loOptions.inPurgeable = true;
			loOptions.inInputShareable = true;
			
			FileInputStream loInputStream = null;
			try {
				loInputStream = new FileInputStream(loFile.getLocalFile());
				// Decoding finishes before the finally block closes the stream, so a failing
				// close, swallowed below, cannot affect the returned drawable.
				return new BitmapDrawable(DiaappApplication.getInstance().getResources(), BitmapFactory.decodeStream(loInputStream, null, loOptions));
			} finally {
				if(loInputStream != null) {
					try {
						loInputStream.close();
					} catch (IOException e) {}
				}
			}
		} catch(IOException e) {
			Log.e("DiaAppLib", "IO error while loading "+pSURI, e);
			return null;
		}
	}
	
	@Override
	public Drawable getImage(String pSURI, int piPreferredWidth, int piPreferredHeight) {
		final int liColonPos = pSURI.indexOf(':');
		final String lSBaseURL = pSURI.substring(liColonPos + 1);
		
		try {
			final URL loBaseURL = new URL(lSBaseURL);
			
			final HTTPCache loCache = HTTPCache.getInstance();
			
			HTTPLocalImageFile loFile = loCache.getCachedImage(loBaseURL, piPreferredWidth, piPreferredHeight);
			
			if(loFile == null) {
				//
				// S'il n'existe pas dans le cache :
				// => on le charge en l'insérant dans le cache.
				//
				Log.d("DiaAppLib", "No existing entry in http cache for URI §", pSURI);
				
				// Passes -1 instead of a last-modified time, since there is no cached copy to
				// compare against.
				loFile = downloadImage(lSBaseURL, piPreferredWidth, piPreferredHeight, -1);
			} else if(loFile.isExpired()) {
				//
				// S'il existe dans le cache et que sa date d'expiration est dépassée :
				// => on interroge le serveur pour voir s'il y a une version plus récente.
				//
				
				try {
					Log.d("DiaAppLib", "An expired entry has been found in http cache for URI §", pSURI);
					
					//
					// On recharge le fichier en l'insérant dans le cache
					// comme un fichier téléchargé normalement.
					//
					loFile = downloadImage(
						lSBaseURL,
						piPreferredWidth, piPreferredHeight,
						loFile.getLastModifiedTimestamp()
					);
				} catch(NotModifiedDaoException leNotModified) {
					//
					// Le serveur nous indique que le fichier n'a pas changé
					// => On met à jour le cache (méta).
					//
					loFile.updateTimestamps(
						leNotModified.getLastModifiedTimestamp(),
						leNotModified.getExpirationTimestamp(),
						leNotModified.getRequestTimestamp()
					);
					
					// Persists the timestamps taken from the not-modified reply; the existing
					// local file is still what gets decoded below.
					loCache.updateCachedImage(loFile);
				}
			} else {
				Log.d("DiaAppLib", "Use valid entry in http cache for URI §;§x§", new Object[] {
					pSURI,
					piPreferredWidth, piPreferredHeight,
				});
			}
			
			final BitmapFactory.Options loOptions = new BitmapFactory.Options();
			loOptions.inSampleSize = 1;
			loOptions.inPurgeable = true;
			loOptions.inInputShareable = true;
			
			FileInputStream loInputStream = null;
			try {
				loInputStream = new FileInputStream(loFile.getLocalFile());
				return new BitmapDrawable(DiaappApplication.getInstance().getResources(), BitmapFactory.decodeStream(loInputStream, null, loOptions));
			} finally {
				if(loInputStream != null) {
					try {
						loInputStream.close();
					} catch (IOException e) {}
				}
			}
		} catch(DaoException e) {
			// A DaoException, such as downloadImage getting no resource, is logged and turned into
			// a null result like an I/O failure.
			Log.e("DiaAppLib", "DAO error while loading "+pSURI, e);
			return null;
		} catch(IOException e) {
			Log.e("DiaAppLib", "IO error while loading "+pSURI, e);
			return null;
		}
	}
	
	public HTTPLocalImageFile downloadImage(String pSURL, int piWidth, int piHeight, long plLastModifiedTimestamp) throws DaoException, IOException {
		String lSURLForSizedImage;
		if((piWidth == -1) && (piHeight == -1)) {
			lSURLForSizedImage = pSURL;
		} else {
			// On insère la taille.
			
			final int liPreviewPos = pSURL.indexOf("preview/");
			if(liPreviewPos == -1) {
				lSURLForSizedImage = pSURL;
			} else {
				// Adding 8 skips the length of "preview/", so the search finds the slash that ends
				// the next path component.
				final int liOperatorSlashPos = pSURL.indexOf('/', liPreviewPos + 8);
				if(liOperatorSlashPos == -1) {
					lSURLForSizedImage = pSURL;
				} else {
					lSURLForSizedImage = pSURL.substring(0, liOperatorSlashPos)+"/w"+piWidth+'h'+piHeight+'e'+pSURL.substring(liOperatorSlashPos);
				}
			}
		}
		
		Log.d("DiaAppLib", "Sending downloading file request to §", lSURLForSizedImage);
		
		final DiasiteRemoteRecordDao.DiasiteHTTPRequestHandler loRequestHandler = new DiasiteRemoteRecordDao.DiasiteHTTPRequestHandler();
		
		final InputStreamURLConnectionHTTPResource loResource = loRequestHandler.sendNetworkHTTPRequest(new URL(lSURLForSizedImage), plLastModifiedTimestamp);
		if(loResource == null) {
			throw new DaoException("Resource not available");
		}
		
		// Stored under the unsized pSURL plus the size, matching the URL and size that getImage
		// looks up.
		return HTTPCache.getInstance().putCachedImage(
			pSURL,
			loResource,
			piWidth, piHeight
		);
	}
}
