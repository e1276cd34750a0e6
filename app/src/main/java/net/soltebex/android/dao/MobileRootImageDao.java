/*
 * Serves image requests for URIs of its own scheme by forwarding them to the image DAO registered
 * for the application's main URI. getPreview and getImage share one flow. First they make sure the
 * app URIs exist: if the main URI is missing, or the configured locale differs from the device
 * default, they register the URIs through the bootstrap DAO and record the locale. Then they drop
 * the scheme prefix, resolve the rest against the main URI and call the matching method of that
 * DAO. Every failure is logged and gives null.
 */
package net.soltebex.android.dao;

import android.graphics.drawable.Drawable;

import java.text.ParseException;
import java.util.Locale;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.EAppURI;
import net.soltebex.android.entities.id.Identifier;
import net.soltebex.android.util.ImageLoader;
import net.soltebex.android.util.Log;

public class MobileRootImageDao implements IImageDao
{

	@Override
	public boolean isImmediateLoading()
	{
		// Both loaders return the delegate's result within the same call.
		return true;
	}

	@Override
	public Drawable getPreview(String pSURI, int piPreferredWidth, int piPreferredHeight)
	{
		Drawable result = null;

		DiaappApplication loApplication = DiaappApplication.getInstance();
		// Registration runs again once the device default locale no longer equals the configured
		// one, not only on first use.
		if (loApplication.getAppURI(EAppURI.MAIN_URI) == null
			|| !loApplication.getConfiguredLocale().equals(Locale.getDefault()))
		{
			String lSURI = loApplication.getConfigurationValue("config_bootstrap_uri");
			IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoByURI(lSURI);
			if (loDao == null)
			{
				Log.e("DiaAppLib",
					"DAO unavailable : " + lSURI);
				return result;
			}

			try
			{
				loDao.registerAppURIs(lSURI);
			}
			catch (DaoException leDao)
			{
				Log.e("DiaAppLib", "Unable to load content", leDao);
				return result;
			}

			// Recording the locale after a successful registration stops the next call from
			// registering again while the locale stays the same.
			loApplication.updateConfiguredLocale();
		}

		String lSAppURI = loApplication.getAppURI(EAppURI.MAIN_URI);
		if (lSAppURI == null)
		{
			Log.w("DiaAppLib", "Main app URI unavailable");
			return result;
		}

		IImageDao loDao = DiaappApplication.getRegistry().getImageDaoByURI(lSAppURI);
		if (loDao != null)
		{
			// pSURI must hold at least 11 characters, or substring throws
			// StringIndexOutOfBoundsException, which reaches the caller.
			try
			{
				// Les 11 premiers caractères forment le préfixe du schéma
				result = loDao.getPreview(ImageLoader.resolveImageURL(
					pSURI.substring(11), Identifier.parseURI(lSAppURI)), piPreferredWidth,
					piPreferredHeight);
			}
			catch (ParseException e)
			{
				Log.w("DiaAppLib", "Invalid main app URI : §", lSAppURI);
			}
		}
		else
		{
			Log.w("DiaAppLib", "Image DAO not available for URI : §", lSAppURI);
		}

		return result;
	}

	/**
	 * Follows the same flow as getPreview but asks the delegate for the full image.
	 */
	@Override
	public Drawable getImage(String pSURI, int piPreferredWidth, int piPreferredHeight)
	{
		Drawable result = null;

		DiaappApplication loApplication = DiaappApplication.getInstance();
		if (loApplication.getAppURI(EAppURI.MAIN_URI) == null
			|| !loApplication.getConfiguredLocale().equals(Locale.getDefault()))
		{
			String lSURI = loApplication.getConfigurationValue("config_bootstrap_uri");
			IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoByURI(lSURI);
			if (loDao == null)
			{
				Log.e("DiaAppLib",
					"DAO unavailable : " + lSURI);
				return result;
			}

			try
			{
				loDao.registerAppURIs(lSURI);
			}
			catch (DaoException leDao)
			{
				Log.e("DiaAppLib", "Unable to load content", leDao);
				return result;
			}

			loApplication.updateConfiguredLocale();
		}

		String lSAppURI = loApplication.getAppURI(EAppURI.MAIN_URI);
		if (lSAppURI == null)
		{
			Log.w("DiaAppLib", "Main app URI unavailable");
			return result;
		}

		IImageDao loDao = DiaappApplication.getRegistry().getImageDaoByURI(lSAppURI);
		if (loDao != null)
		{
			try
			{
				// Les 11 premiers caractères forment le préfixe du schéma
				result = loDao.getImage(ImageLoader.resolveImageURL(
					pSURI.substring(11), Identifier.parseURI(lSAppURI)), piPreferredWidth,
					piPreferredHeight);
			}
			catch (ParseException e)
			{
				Log.w("DiaAppLib", "Invalid main app URI : §", lSAppURI);
			}
		}
		else
		{
			Log.w("DiaAppLib", "Image DAO not available for URI : §", lSAppURI);
		}

		return result;
	}

}
