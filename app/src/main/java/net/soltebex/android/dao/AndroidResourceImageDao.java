/*
 * Loads drawables named by URIs that point at static int fields of a resource constants class,
 * found by reflection; any failure is logged and gives null. Previews are the same full images,
 * and the preferred sizes are not used.
 */
package net.soltebex.android.dao;

import android.graphics.drawable.Drawable;

import java.net.URI;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.Log;

public class AndroidResourceImageDao implements IImageDao {

	public boolean isImmediateLoading() {
		return true;
	}

	public Drawable getPreview(final String pSURI, final int piPreferredWidth, final int piPreferredHeight) {
		return getImage(pSURI, piPreferredWidth, piPreferredHeight);
	}

	public Drawable getImage(final String pSURI, final int piPreferredWidth, final int piPreferredHeight) {
		Drawable loImage = null;

		try {
			final URI loInternalResource = new URI(pSURI);
			final String lSPath = loInternalResource.getPath();
			// For a URI with host pkg.R and path /drawable/icon, the slash at index 9 splits the
			// path into the nested class name drawable and the field name icon.
			final int liSlashPos = lSPath.lastIndexOf('/');
			if (liSlashPos == -1) {
				Log.e("DiaAppLib", "Invalid action image resource URL : " + pSURI);
			} else {
				Class<?> loClass;
				try {
					loClass = Class.forName(loInternalResource.getHost() + '$' + lSPath.substring(1, liSlashPos));
				} catch (final ClassNotFoundException leNotFound) {
					// Recherche de la classe de définition des resources dans la classe de définition des resources de l'application (héritage)
					loClass = DiaappApplication.getInstance().getResourceConstantsClass();
					if (loClass == null) {
						Log.e("DiaAppLib", "An error has occured while loading action image resource " + pSURI, leNotFound);
						return loImage;
					} else {
						// The same nested name is looked up under the application's resource
						// constants class; a ClassNotFoundException here falls to the outer catch,
						// which logs it and returns null.
						loClass = Class.forName(loClass.getName() + '$' + lSPath.substring(1, liSlashPos));
						if (loClass == null) {
							Log.e("DiaAppLib", "An error has occured while loading action image resource " + pSURI, leNotFound);
							return loImage;
						}
					}
				}
				// The field is static, so getInt receives null; its value is the resource id
				// passed to getDrawable.
				loImage = DiaappApplication.getInstance().getResources().getDrawable(loClass.getField(lSPath.substring(liSlashPos + 1)).getInt(null));
			}
		} catch (final Exception lePb) {
			Log.e("DiaAppLib", "An error has occured while loading action image resource " + pSURI, lePb);
		}
		return loImage;
	}
}
