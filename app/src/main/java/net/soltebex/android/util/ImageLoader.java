package net.soltebex.android.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.IImageDao;
import net.soltebex.android.entities.id.IIdentifier;

/* ###################################################################################################
 * IMAGE LOADER
 * Gestionnaire de chargement d'images. Gère l'accès aux DAO, le cache et la recherche d'images
 * par leur URI
 * 
 *###################################################################################################*/
public class ImageLoader
{
	/**
	 * Fails the ">= 0" placeholder checks, so nothing is drawn while loading.
	 */
	public static final int NO_PLACEHOLDER = -1;
	/**
	 * Becomes "-1x-1" in the cache key. Any cached substitute passes the ">= -1" size test, so no
	 * reload is started for it.
	 */
	public static final int NATURAL_SIZE = -1;
	
	/**
	 * View tag keys. TAG_DIRTY_CONTROL holds the Integer id of the latest load requested for a
	 * view; 0 means no pending load. TAG_VIEW_CACHE_ENTRY holds the cache entry currently attached
	 * to the view.
	 */
	static final int TAG_DIRTY_CONTROL = R.id.tag_dirty_control; 
	static final int TAG_VIEW_CACHE_ENTRY = R.id.tag_view_cache_entry; 
	
	/* ####################################################################################################
     * VARIABLES D'INSTANCE
     * ###################################################################################################*/
	private static final ImageLoader	INSTANCE = new ImageLoader();
	
	final Handler 						coHandler = new Handler(Looper.getMainLooper());
	final LruCache<String, BitmapDrawableCacheEntry>		coCache;
	/**
	 * Categories with at least one load requested and not yet cleared. The insertion step in
	 * doInBackground and both clearMemoryCache methods access it while holding the coCache lock.
	 */
	final Set<Integer>				coCacheCategories;
	/**
	 * Two-way map. It maps a URI to the cache key of its last stored size, and that key back to
	 * the URI. It lets a load with no preview show another size of the same image.
	 */
	final ConcurrentHashMap<String, String>	coDefaultImagesURI;
	int									ciNextControlId;

	/* ####################################################################################################
     * ACCESSEURS PRIVES
     * ###################################################################################################*/
	
	/** Retourne <b>l'instance unique</b> du gestionnaire d'images (implémentation du pattern singleton)
	 * @return l'instance unique */
	public static final ImageLoader getInstance()
	{
		return INSTANCE;
	}

	
	/**
	 * Builds the LRU cache, capped at one eighth of the app's memory class and at most 16 MB,
	 * counted in bytes. For a memory class of 64 that gives 64 / 8 = 8, so 8,388,608 bytes. For a
	 * memory class of 256 it gives 32, capped to 16, so 16,777,216 bytes. The division is integer
	 * division: a memory class of 50 gives 6 MB.
	 */
	private ImageLoader()
	{
        // Détermine une limite de mémoire occupable par le cache
        final int liCacheSize = 1024 * 1024 * Math.min(((ActivityManager) DiaappApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 8, 16);
        Log.v("DiaAppLib", "ImageLoader : Using cache of § bytes", liCacheSize);
        
        coCache = new LruCache<String, BitmapDrawableCacheEntry>(liCacheSize)
       	{
            @Override
            protected int sizeOf(String pSKey, final BitmapDrawableCacheEntry poCacheEntry) 
            {
            	// The LruCache budget is in bytes because this returns row bytes times height. A
            	// 1080x1920 ARGB_8888 bitmap has 4,320 row bytes, so it weighs 4,320 * 1,920 =
            	// 8,294,400 bytes. A drawable without a bitmap weighs 0 and never triggers
            	// eviction.
            	final Bitmap loBitmap = poCacheEntry.getBitmapDrawable().getBitmap();			
            	return loBitmap == null ? 0 : loBitmap.getRowBytes() * loBitmap.getHeight();
            }

            @Override
			protected void entryRemoved(boolean pbEvicted, String pSKey, final BitmapDrawableCacheEntry poOldValue, BitmapDrawableCacheEntry poNewValue) 
            {
            	// LruCache calls this on eviction, on remove() and on replacement by put(). The
            	// bitmap is recycled only when no view has the entry attached (use count 0). An
            	// attached entry is dropped from the cache but keeps its bitmap for the view
            	// showing it.
            	if (poOldValue != null && !poOldValue.isEntryUsed())
            	{
               		final BitmapDrawable loDrawable = poOldValue.getBitmapDrawable();
               		if (loDrawable != null)
               		{
               			final Bitmap loBitmap = loDrawable.getBitmap();
               			// Worker tasks may already have recycled this bitmap, so it is checked
               			// first to avoid recycling it twice.
               			if (loBitmap != null && !loBitmap.isRecycled())
               			{
               				Log.v("DiaAppLib", "ImageLoader : remove and recycle entry § (bitmap §)", pSKey, loBitmap.toString());
               				loBitmap.recycle();
               			}
               		}
               	}
            }
        };
        
        coCacheCategories = Collections.synchronizedSet(new HashSet<Integer>());
        coDefaultImagesURI = new ConcurrentHashMap<String, String>();
        
        // Control ids are pre-incremented, so the first one handed out is 2. A reset value of 0
        // therefore never matches a running task.
        ciNextControlId = 1;
	}

	/* ####################################################################################################
     * ACCESSEURS PUBLICS
     * ###################################################################################################*/

	/** Vide complètement le cache des images 
	 * (<b>Attention :</b> ne doit être appelé que si un risque de saturation mémoire est identifié) */
	public void clearMemoryCache()
	{
		Log.v("DiaAppLib", "ImageLoader : empty cache");
		// Same lock as the insertion step in doInBackground, so no task can store an entry between
		// the category purge and the cache purge.
		synchronized(coCache)
		{
			coCacheCategories.clear();

			// snapshot() iterates over a copy, so entries can be removed from the cache inside the
			// loop. Each count is zeroed before remove(), so every entry removed here is recycled
			// whatever its use count.
			for (Map.Entry<String, BitmapDrawableCacheEntry> loEntry : coCache.snapshot().entrySet())
			{
				final String lSURI = loEntry.getKey();
				final BitmapDrawableCacheEntry loValue = loEntry.getValue(); 
				loValue.setUnused();
				coCache.remove(lSURI);
				
				// The loop key is a cache key of the form "uri;WxH". coDefaultImagesURI stores
				// both directions, so removing the key returns the URI, and that URI's forward
				// link is removed next.
				String lSDefaultURI = coDefaultImagesURI.remove(lSURI);	// remove image URI default entry if it exist
				if (lSDefaultURI != null)
				{
					coDefaultImagesURI.remove(lSDefaultURI);
				}				
			}
		}
	}

	/** Vide le cache des images pour une catégorie donnée
	 * <b>Cette catégorie ne seras plus surveillée et les images chargées pour cette catégorie ne seront plus téléchargées</b>
	 * @param piCacheCategory la catégorie */
	public void clearMemoryCache(final int piCacheCategory)
	{
		Log.v("DiaAppLib", "ImageLoader : empty cache for category § / Before : §", piCacheCategory, coCache.size());
		try
		{
			synchronized(coCache)
			{
				// Once the category is removed, pending tasks for it stop at either check in
				// doInBackground, and any that already finished drop their result in
				// onPostExecute.
				coCacheCategories.remove(piCacheCategory);
	
				for (Map.Entry<String, BitmapDrawableCacheEntry> loEntry : coCache.snapshot().entrySet())
				{
					if (loEntry.getValue().getCacheCategory() == piCacheCategory)
					{
						final String lSURI = loEntry.getKey();
						final BitmapDrawableCacheEntry loValue = loEntry.getValue(); 
						
						Log.v("DiaAppLib", "ImageLoader : dereferencing " + lSURI + " (used " + loValue.getEntryUsedCount() + " times)");
						
						loValue.setUnused();
						coCache.remove(lSURI);

						String lSDefaultURI = coDefaultImagesURI.remove(lSURI);	// remove image URI default entry if it exist
						if (lSDefaultURI != null)
						{
							coDefaultImagesURI.remove(lSDefaultURI);
						}				
					}
				}
			}
		}
		finally
		{
			Log.v("DiaAppLib", "ImageLoader : empty cache for category § / After : §", piCacheCategory, coCache.size());			
		}
	}

	/* ####################################################################################################
     * METHODES PAR DEFAUT
     * ###################################################################################################*/
	String getMemoryCacheKey(final String pSURI, final int piPreferredPxWidth, final int piPreferredPxHeight)
	{
		// Worked example: ("file:/a.png", 200, 100) gives "file:/a.png;200x100". A null URI gives
		// "null;200x100", and NATURAL_SIZE on both sides gives "uri;-1x-1". Each requested size of
		// one URI is therefore a separate cache entry.
		return new StringBuilder(String.valueOf(pSURI)).append(";").append(piPreferredPxWidth).append("x").append(piPreferredPxHeight).toString();
	}
	
	/* ####################################################################################################
     * RESOLUTION D'URL
     * ###################################################################################################*/
	
	private static final String COLIB_SCHEME_SEPARATOR = "://";
	private static final String COLIB_URI_SEPARATOR = "/";
	private static final char COLIB_SCHEME_SEPARATOR_CHAR = ':';
	protected static final char COLIB_URI_SEPARATOR_CHAR = '/';
	
	/** Résout une URI image relative sur la base d'un identifiant. Assemble le type de DAO, le préfixe de connecteur si présent, l'id du contexte et l'URI relative
	 * @param pSURI l'URI à résoudre
	 * @param poContextId l'identifiant du contexte
	 * @return l'URI résolue <ul>
	 * <li>Si l'URI est relative, elle est préfixée par "daoType:contextId.getConnectorPrefix()/id/"</li>
	 * <li>Si l'URI est absolue, elle ne subit aucun traitement</li>
	 * </ul> */
	public static String resolveImageURL(final String pSURI, IIdentifier poContextId)
	{
		// Examples use a context whose DAO type is "D", connector prefix "P" and id "42".
		// "img/a.png" gives "D:P/42/img/a.png". "/img/a.png" gives "D:P/img/a.png". "x:img/a.png"
		// is returned unchanged. Null or empty input returns null without touching poContextId.
		String lSResolvedURL;
		if (pSURI == null || pSURI.length() == 0)
		{
			lSResolvedURL = null;
		}
		else
		{
			String lSDaoType;
			String lSURL;
			
			// Le style d'URL image spécifie-t'il un DAO ?
    		final int liPosColon = pSURI.indexOf(COLIB_SCHEME_SEPARATOR_CHAR);
    		if (liPosColon == -1)
    		{	// Pas de type de DAO
    			lSDaoType = null;
    			lSURL = pSURI;
    		}
    		else
    		{
    			lSDaoType = pSURI.substring(0, liPosColon);
    			lSURL = pSURI.substring(liPosColon+1);
    		}
            
            if (lSURL.startsWith(COLIB_URI_SEPARATOR)) 
            {	// /
            	if (lSDaoType == null)
            	{
            		lSDaoType = poContextId.getDAOType();
            	}
            	
        		// An explicit DAO type is kept here, but the connector prefix always comes from
        		// the context. With "x:/img/a.png" the result starts with "x:" followed by the
        		// context prefix.
        		final String lSPrefix = new StringBuilder(String.valueOf(lSDaoType)).append(COLIB_SCHEME_SEPARATOR_CHAR).append(poContextId.getConnectorPrefix()).toString();

        		// on doit fusionner l'URL relative avec le préfixe... en supprimant la dernière partie du préfixe
                final int liSchemePos = lSPrefix.indexOf(COLIB_SCHEME_SEPARATOR);
                if (liSchemePos == -1)
                {	// Pas de séparateur de schéma
                	lSResolvedURL = new StringBuilder(lSPrefix).append(lSURL).toString();
                }
                else
                {
                	final int liEndHostPos = lSPrefix.indexOf(COLIB_URI_SEPARATOR_CHAR, liSchemePos+COLIB_SCHEME_SEPARATOR.length());	// / après le nom du serveur
                	if (liEndHostPos == -1)
                	{	// Une séparateur de schéma mais un pas de nom de chemin (/) après le nom d'hôte
                		lSResolvedURL = new StringBuilder(lSPrefix).append(lSURL).toString();
	                }
	                else
	                {
	                	// TODO : à tester...
	                	lSResolvedURL = new StringBuilder(lSPrefix.substring(0, liEndHostPos)).append(lSURL).toString();
	                }
                }
            }
            else if (lSDaoType == null)
            {	// URL relative - on préfixe avec le type de DAO et l'id du contexte en s'assurant de ne pas avoir de / au début du préfixe
        		lSResolvedURL = new StringBuilder(String.valueOf(poContextId.getDAOType())).append(COLIB_SCHEME_SEPARATOR_CHAR).append(poContextId.getConnectorPrefix()).append(COLIB_URI_SEPARATOR_CHAR).append(poContextId.getId()).append(COLIB_URI_SEPARATOR_CHAR).append(lSURL).toString();
            }
            else
            {	// Type de DAO explicite : l'URI est conservée telle quelle
            	lSResolvedURL = pSURI;
            }
		}
		
		return lSResolvedURL;
	}
	
	/* ####################################################################################################
	 * IMAGES EN ARRIERE PLAN
	 * ###################################################################################################*/
	
	
	public void loadBitmapAsBackground(final int piCacheCategory, final String pSURI,
			final IIdentifier poContextId, final View poTargetView)
	{
		loadBitmapAsBackground(piCacheCategory, resolveImageURL(pSURI, poContextId), poTargetView);
	}
	
	/** Charge une image et l'affiche dans le fond d'une vue (propriété <tt>background</tt>)
	 * @param piCacheCategory la catégorie de mémoire cache
	 * @param pSURI l'URI de l'image
	 * @param poTargetView la vue cible de l'image */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void loadBitmapAsBackground(final int piCacheCategory, final String pSURI, final View poTargetView)
	{
		// Zeroing the tag invalidates any task still running for this view. Its onPostExecute then
		// sees a different id and does not draw.
		poTargetView.setTag(TAG_DIRTY_CONTROL, 0);		// Le contrôle dirty disparait avec une nouvelle image
		
		if (pSURI == null || pSURI.length() == 0)
		{	// URI image non précisée
			//TODO intégration progress bar
		}
		else
		{
			// Backgrounds are always requested at screen size, so their cache keys use the screen
			// dimensions.
			final Point loScreenSize = Toolkit.getScreenSize();

			final IImageDao loDao = DiaappApplication.getRegistry().getImageDaoByURI(pSURI);		
			if (loDao == null)
			{	
				Log.w("DiaAppLib", "ImageLoader : Impossible d'obtenir un DAO pour décoder l'image §", pSURI);
			}
			else
			{
				// Immediate DAOs bypass the cache: nothing is stored in coCache and no entry is
				// attached to the view. The result is cast to BitmapDrawable, so the DAO must
				// return one, or null.
				if (loDao.isImmediateLoading()) 
				{	// Les accès media sont rapides (généralement en local), on contourne le process asynchrone de chargement et on charge directement
					Log.v("DiaAppLib", "ImageLoader : Direct loading for image §", pSURI);
					
					prepareView(poTargetView);
					final BitmapDrawable loDrawable = (BitmapDrawable)loDao.getImage(pSURI, loScreenSize.x, loScreenSize.y);
					if (loDrawable != null)
					{	// An image the DAO cannot load leaves the view without background
						loDrawable.setGravity(Gravity.CENTER);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						poTargetView.setBackground(loDrawable);
					}
					else 
					{
						poTargetView.setBackgroundDrawable(loDrawable);						
					}
				}
				else
				{	// Chargement asynchrone

					
					final String lSImageKey = getMemoryCacheKey(pSURI, loScreenSize.x, loScreenSize.y);
					final BitmapDrawableCacheEntry loEntry = coCache.get(lSImageKey);
					if (loEntry != null)
					{	// Image en mémoire cache
						Log.v("DiaAppLib", "ImageLoader : Images memory cache hit for §", lSImageKey);
						loadCacheEntryInBackground(poTargetView, loEntry);
					}
					else
					{	// Dessin d'un preview - si possible - puis lancement du chargement
						Drawable loPreview = loDao.getPreview(pSURI, loScreenSize.x, loScreenSize.y);
						if (loPreview != null)
						{	// On affiche un preview
							prepareView(poTargetView);
							BitmapDrawable loBitmapDrawable = (BitmapDrawable)loPreview;
							loBitmapDrawable.setGravity(Gravity.CENTER);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							{
								poTargetView.setBackground(loBitmapDrawable);
							}
							else 
							{
								poTargetView.setBackgroundDrawable(loBitmapDrawable);						
							}
						}
						
						Log.v("DiaAppLib", "ImageLoader : Deferred loading for image §", pSURI);
						
						// The category must be registered before the task starts, otherwise
						// doInBackground aborts immediately.
						coCacheCategories.add(piCacheCategory);
						
						BitmapDesignation loDesignation = new BitmapDesignation(pSURI, loScreenSize.x, loScreenSize.y);
						
						BitmapWorkerTask loTask = new BackgroundBitmapWorkerTask(piCacheCategory, poTargetView);        
						// From Honeycomb, execute() runs tasks one at a time. The thread pool lets
						// several images decode in parallel.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							loTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loDesignation);
						}
						else
						{
							loTask.execute(loDesignation);
						}
					}
				}
			}
		}
    }
	
	
	/* ########################################################################################################
	 * IMAGES DANS UN IMAGEVIEW
	 * ###################################################################################################*/
	
	public void loadBitmapInImageView(final int piCacheCategory, final String pSURI,
			final IIdentifier poContextId, final int piPreferredPxWidth, final int piPreferredPxHeight, 
			final ImageView poTargetImageView, final int piPlaceHolderImageResourceId)
	{
		loadBitmapInImageView(piCacheCategory, resolveImageURL(pSURI, poContextId), 
				piPreferredPxWidth, piPreferredPxHeight, poTargetImageView, piPlaceHolderImageResourceId);
	}
	
	/** Charge une image et l'affiche dans un ImageView
	 * @param piCacheCategory la catégorie de mémoire cache
	 * @param pSURI l'URI de l'image
	 * @param piPreferredPxWidth la largeur préférée
	 * @param piPreferredPxHeight la hauteur préférée
	 * @param poTargetImageView le composant ImageView cible
	 * @param piPlaceHolderImageResourceId l'identifiant de l'image à afficher en attendant (avec l'approche asynchrone)
	 *  <b>ATTENTION : ne pas utiliser dans une liste ou un placeHolder peut provoquer une allocation
	 * lourde en mémoire avec un risque de saturation</b> */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadBitmapInImageView(final int piCacheCategory, final String pSURI, final int piPreferredPxWidth, final int piPreferredPxHeight, 
			final ImageView poTargetImageView, final int piPlaceHolderImageResourceId)
	{
		poTargetImageView.setTag(TAG_DIRTY_CONTROL, 0);		// Le contrôle dirty disparait avec une nouvelle image
		
		// Placeholder ids below 0, such as NO_PLACEHOLDER, leave the view as it was.
		if (pSURI == null || pSURI.length() == 0)
		{	// URI image non précisée
			//TODO intégration progress bar
			if (piPlaceHolderImageResourceId >= 0)
			{
				Log.w("DiaAppLib", "ImageLoader : Invalid URI - using placeholder image");
				prepareView(poTargetImageView);
				poTargetImageView.setImageResource(piPlaceHolderImageResourceId);
			}
		}
		else
		{
			final IImageDao loDao = DiaappApplication.getRegistry().getImageDaoByURI(pSURI);		// TODO : release manager ?
			if (loDao == null)
			{	
				Log.w("DiaAppLib", "ImageLoader : Impossible d'obtenir un DAO pour décoder l'image §", pSURI);
			}
			else
			{
				if (loDao.isImmediateLoading()) 
				{	// Les accès media sont rapides (généralement en local), on contourne le process asynchrone de chargement et on charge directement
					Log.v("DiaAppLib", "ImageLoader : Using immediate loading image from DAO without cache");
					
					prepareView(poTargetImageView);
					poTargetImageView.setImageDrawable(loDao.getImage(pSURI, piPreferredPxWidth, piPreferredPxHeight));
				}
				else
				{	// Chargement asynchrone
	
					final String lSImageKey = getMemoryCacheKey(pSURI, piPreferredPxWidth, piPreferredPxHeight);
					final BitmapDrawableCacheEntry loEntry = coCache.get(lSImageKey);	// TODO : gérer le problème de taille voisine mais différente et éviter ainsi un rechargement plus profond
					if (loEntry != null)
					{	// Image en mémoire cache
						Log.v("DiaAppLib", "ImageLoader : Images memory cache hit for §", lSImageKey);
						loadCacheEntryInImageView(poTargetImageView, loEntry);
					}
					else
					{	// Dessin d'un preview - si possible - puis lancement du chargement
						Log.v("DiaAppLib", "ImageLoader : Deferred loading for image §", pSURI);
						
						// Chargement preview - si possible
						Drawable loPreview = loDao.getPreview(pSURI, piPreferredPxWidth, piPreferredPxHeight);
						if (loPreview != null)
						{	// On choisit le preview en premier
							prepareView(poTargetImageView);
							poTargetImageView.setImageDrawable(loPreview);
						}
						else
						{	// On ne dispose pas de preview on cherche le placeHolder par défaut
							// No preview: fall back to the last size of this URI that was stored
							// in the cache, if it is still there.
							String lSSubstDrawableKey = coDefaultImagesURI.get(pSURI);
							if (lSSubstDrawableKey != null)
							{
								final BitmapDrawableCacheEntry loSubstEntry = coCache.get(lSSubstDrawableKey);
								if (loSubstEntry == null)
								{	// The default substitute drawable isn't cached anymore, we use the default placeHolder resource image
									if (piPlaceHolderImageResourceId >= 0)
									{
										prepareView(poTargetImageView);
										poTargetImageView.setImageResource(piPlaceHolderImageResourceId);
									}
								}
								else
								{	
									loadCacheEntryInImageView(poTargetImageView, loSubstEntry);		// Show substitution image
									final BitmapDrawable loSubstDrawable = loSubstEntry.getBitmapDrawable();
									// Example: 200x100 requested with a 300x80 substitute cached
									// gives 300 >= 200, so no load is started. Either dimension
									// being large enough is sufficient.
									if (loSubstDrawable.getIntrinsicWidth() >= piPreferredPxWidth || loSubstDrawable.getIntrinsicHeight() >= piPreferredPxHeight)
									{
										// Returns before the category is registered and before a
										// task is created, so no entry is ever cached for the
										// requested size. Later calls reach this same branch.
										return;		// Useless to reload a bigger version of the substitution image because it will not be used
									}
								}
							}
						}
						
						coCacheCategories.add(piCacheCategory);
						
						BitmapDesignation loDesignation = new BitmapDesignation(pSURI, piPreferredPxWidth, piPreferredPxHeight);
						
						BitmapWorkerTask loTask = new ImageViewBitmapWorkerTask(piCacheCategory, poTargetImageView);        
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							loTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loDesignation);
						}
						else
						{
							loTask.execute(loDesignation);
						}
					}
				}
			}
		}
    }
	
	/* ###################################################################################################
	 * IMAGES DANS UN COMPOUND BUTTON
	 * ###################################################################################################*/

	/** Localisation possible de l'image */	
	public enum ECompoundDrawableLocation
	{
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}


	public void loadBitmapAsCompoundDrawable(final int piCacheCategory, final String pSURI,
			final IIdentifier poContextId, final int piPreferredPxWidth, final int piPreferredPxHeight, 
			final Button poTargetButton, final ECompoundDrawableLocation pELocation)
	{
		loadBitmapAsCompoundDrawable(piCacheCategory, resolveImageURL(pSURI, poContextId), 
				piPreferredPxWidth, piPreferredPxHeight, poTargetButton, pELocation);
	}
	
	/** Charge une image et l'affiche dans un compound button
	 * @param piCacheCategory la catégorie de mémoire cache
	 * @param pSURI l'URI de l'image
	 * @param piPreferredPxWidth la largeur préférée
	 * @param piPreferredPxHeight la hauteur préférée
	 * @param poTargetButton le composant Button cible
	 * @param pELocation la localisation de l'image du CompoundBouton */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadBitmapAsCompoundDrawable(final int piCacheCategory, final String pSURI, final int piPreferredPxWidth, final int piPreferredPxHeight, 
			final Button poTargetButton, final ECompoundDrawableLocation pELocation)
	{
		poTargetButton.setTag(TAG_DIRTY_CONTROL, 0);		// Le contrôle dirty disparait avec une nouvelle image
		
		if (pSURI == null || pSURI.length() == 0)
		{	// URI image non précisée
			//TODO intégration progress bar
		}
		else
		{
			final IImageDao loDao = DiaappApplication.getRegistry().getImageDaoByURI(pSURI);		// TODO : release manager ?
			if (loDao == null)
			{	
				Log.w("DiaAppLib", "ImageLoader : Impossible d'obtenir un DAO pour décoder l'image §", pSURI);
			}
			else
			{
				if (loDao.isImmediateLoading()) 
				{	// Les accès media sont rapides (généralement en local), on contourne le process asynchrone de chargement et on charge directement
					Log.v("DiaAppLib", "ImageLoader : Direct loading for image §", pSURI);
					
					Drawable loDrawable = loDao.getImage(pSURI, piPreferredPxWidth, piPreferredPxHeight);
					// getCompoundDrawables returns {left, top, right, bottom}. Each slot other
					// than pELocation is passed back unchanged.
					Drawable[] laoDrawables = poTargetButton.getCompoundDrawables();
					poTargetButton.setCompoundDrawablesWithIntrinsicBounds(
							pELocation == ECompoundDrawableLocation.LEFT ? loDrawable : laoDrawables[0], 
							pELocation == ECompoundDrawableLocation.TOP ? loDrawable : laoDrawables[1], 
							pELocation == ECompoundDrawableLocation.RIGHT ? loDrawable : laoDrawables[2], 
							pELocation == ECompoundDrawableLocation.BOTTOM? loDrawable : laoDrawables[3]);
				}
				else
				{	// Chargement asynchrone

					final String lSImageKey = getMemoryCacheKey(pSURI, piPreferredPxWidth, piPreferredPxHeight);
					final BitmapDrawableCacheEntry loEntry = coCache.get(lSImageKey);
					if (loEntry != null)
					{	// Image en mémoire cache
						Log.v("DiaAppLib", "ImageLoader : Images memory cache hit for §", lSImageKey);
						loadCacheEntryInButton(poTargetButton, loEntry, pELocation);
					}
					else
					{	// Dessin d'un preview - si possible - puis lancement du chargement					
						// Chargement preview - si possible
						Drawable loDrawable = loDao.getPreview(pSURI, piPreferredPxWidth, piPreferredPxHeight);
						if (loDrawable != null)
						{	// On affiche le preview
							Drawable[] laoDrawables = poTargetButton.getCompoundDrawables();
							poTargetButton.setCompoundDrawablesWithIntrinsicBounds(
									pELocation == ECompoundDrawableLocation.LEFT ? loDrawable : laoDrawables[0], 
									pELocation == ECompoundDrawableLocation.TOP ? loDrawable : laoDrawables[1], 
									pELocation == ECompoundDrawableLocation.RIGHT ? loDrawable : laoDrawables[2], 
									pELocation == ECompoundDrawableLocation.BOTTOM? loDrawable : laoDrawables[3]);
						}
						
						Log.v("DiaAppLib", "ImageLoader : Deferred loading for image §", pSURI);
						
						coCacheCategories.add(piCacheCategory);
						
						BitmapDesignation loDesignation = new BitmapDesignation(pSURI, piPreferredPxWidth, piPreferredPxHeight);
						
						BitmapWorkerTask loTask = new CompoundDrawableButtonBitmapWorkerTask(piCacheCategory, poTargetButton, pELocation);        
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							loTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loDesignation);
						}
						else
						{
							loTask.execute(loDesignation);
						}
					}
				}
			}
		}
    }
	
	/* ########################################################################################################
	 * IMAGES DANS UN ITEM DE MENU
	 * ###################################################################################################*/
	
	public void loadBitmapInMenuItem(final int piCacheCategory, final String pSURI,
			final IIdentifier poContextId, final int piPreferredPxWidth, final int piPreferredPxHeight, 
			final MenuItem poTargetMenuItem, final int piPlaceHolderImageResourceId)
	{
		loadBitmapInMenuItem(piCacheCategory, resolveImageURL(pSURI, poContextId), 
				piPreferredPxWidth, piPreferredPxHeight, poTargetMenuItem, piPlaceHolderImageResourceId);
	}
	
	/** Charge une image et l'affiche dans un item de menu
	 * @param piCacheCategory la catégorie de mémoire cache
	 * @param pSURI l'URI de l'image
	 * @param piPreferredPxWidth la largeur préférée
	 * @param piPreferredPxHeight la hauteur préférée
	 * @param poTargetMenuItem le composant MenuItem cible (que peut contenir un SubMenu)
	 * @param piPlaceHolderImageResourceId l'identifiant de l'image à afficher en attendant (avec l'approche asynchrone)
	 * <b>ATTENTION : ne pas utiliser dans une liste ou un placeHolder peut provoquer une allocation
	 * lourde en mémoire avec un risque de saturation</b> */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadBitmapInMenuItem(final int piCacheCategory, final String pSURI, final int piPreferredPxWidth, final int piPreferredPxHeight, 
			final MenuItem poTargetMenuItem, final int piPlaceHolderImageResourceId)
	{
		// A MenuItem is not a View, so no dirty-control tag is kept. If several loads overlap, the
		// last task to finish sets the icon.
		if (pSURI == null || pSURI.length() == 0)
		{	// URI image non précisée
			//TODO intégration progress bar
			if (piPlaceHolderImageResourceId >= 0)
			{
				poTargetMenuItem.setIcon(piPlaceHolderImageResourceId);
			}
		}
		else
		{
			final IImageDao loDao = DiaappApplication.getRegistry().getImageDaoByURI(pSURI);		// TODO : release manager ?
			if (loDao == null)
			{	
				Log.w("DiaAppLib", "ImageLoader : Impossible d'obtenir un DAO pour décoder l'image §", pSURI);
			}
			else
			{
				if (loDao.isImmediateLoading()) 
				{	// Les accès media sont rapides (généralement en local), on contourne le process asynchrone de chargement et on charge directement
					poTargetMenuItem.setIcon(loDao.getImage(pSURI, piPreferredPxWidth, piPreferredPxHeight));
				}
				else
				{	// Chargement asynchrone

					final String lSImageKey = getMemoryCacheKey(pSURI, piPreferredPxWidth, piPreferredPxHeight);
					final BitmapDrawableCacheEntry loEntry = coCache.get(lSImageKey);	// TODO : gérer le problème de taille voisine mais différente et éviter ainsi un rechargement plus profond
					if (loEntry != null)
					{	// Image en mémoire cache
						Log.v("DiaAppLib", "ImageLoader : Images memory cache hit for §", lSImageKey);
						loEntry.attach();		// kept attached while the icon shows it
						poTargetMenuItem.setIcon(loEntry.getBitmapDrawable());
					}
					else
					{	// Dessin d'un preview - si possible - puis lancement du chargement
						Log.v("DiaAppLib", "ImageLoader : Deferred loading for image §", pSURI);
						
						// Chargement preview - si possible
						Drawable loPreview = loDao.getPreview(pSURI, piPreferredPxWidth, piPreferredPxHeight);
						if (loPreview != null)
						{	// On choisit le preview en premier
							poTargetMenuItem.setIcon(loPreview);
						}
						else
						{	// On ne dispose pas de preview on cherche le placeHolder par défaut
							String lSSubstDrawableKey = coDefaultImagesURI.get(pSURI);
							if (lSSubstDrawableKey != null)
							{
								final BitmapDrawableCacheEntry loSubstEntry = coCache.get(lSSubstDrawableKey);
								if (loSubstEntry == null)
								{	// The default substitute drawable isn't cached anymore, we use the default placeHolder resource image
									if (piPlaceHolderImageResourceId >= 0)
									{
										poTargetMenuItem.setIcon(piPlaceHolderImageResourceId);
									}
								}
								else
								{	
									loSubstEntry.attach();		// kept attached while the icon shows it
									final BitmapDrawable loSubstDrawable = loSubstEntry.getBitmapDrawable();
									poTargetMenuItem.setIcon(loSubstDrawable);		// Show substitution image
									if (loSubstDrawable.getIntrinsicWidth() >= piPreferredPxWidth || loSubstDrawable.getIntrinsicHeight() >= piPreferredPxHeight)
									{
										return;		// Useless to reload a bigger version of the substitution image because it will not be used
									}
								}
							}
						}
						
						coCacheCategories.add(piCacheCategory);
						
						BitmapDesignation loDesignation = new BitmapDesignation(pSURI, piPreferredPxWidth, piPreferredPxHeight);
						
						BitmapWorkerTask loTask = new MenuItemBitmapWorkerTask(piCacheCategory, poTargetMenuItem);        
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							loTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loDesignation);
						}
						else
						{
							loTask.execute(loDesignation);
						}
					}
				}
			}
		}
    }
	
	/* ###################################################################################################
	 * CHARGEMENTS IMAGES GENERIQUES (COMPOSANT QUELCONQUE IIMAGELOADERTARGET)
	 * ###################################################################################################*/

	public void loadGenericBitmap(final int piCacheCategory, final String pSURI,
			final IIdentifier poContextId, final int piPreferredPxWidth, final int piPreferredPxHeight, 
			final IImageLoaderListener poListener)
	{
		loadGenericBitmap(piCacheCategory, resolveImageURL(pSURI, poContextId), piPreferredPxWidth, piPreferredPxHeight, poListener);
	}
	
	/** Charge une image et l'affiche dans un composant générique via l'utilisation d'un <code>IImageLoaderListener</code>
	 * @param piCacheCategory la catégorie de mémoire cache
	 * @param pSURI l'URI de l'image
	 * @param piPreferredPxWidth la largeur préférée
	 * @param piPreferredPxHeight la hauteur préférée
	 * @param poListener le IImageLoaderListener qui assure l'intégration générique de l'image avec un composant cible */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void loadGenericBitmap(final int piCacheCategory, final String pSURI, final int piPreferredPxWidth, final int piPreferredPxHeight, 
			final IImageLoaderListener poListener)
	{
		// The listener holds the dirty control, so the reset to 0 invalidates its earlier pending
		// task just as the view tag does for views.
		poListener.startLoading();
		poListener.setDirtyControl(0);		// Le contrôle dirty disparait avec une nouvelle image
		
		if (pSURI == null || pSURI.length() == 0)
		{	// URI image non précisée
			//TODO intégration progress bar
			poListener.displayPlaceHolder();
		}
		else
		{
			final IImageDao loDao = DiaappApplication.getRegistry().getImageDaoByURI(pSURI);		// TODO : release manager ?
			if (loDao == null)
			{	
				Log.w("DiaAppLib", "ImageLoader : Impossible d'obtenir un DAO pour décoder l'image §", pSURI);
			}
			else
			{
				if (loDao.isImmediateLoading()) 
				{	// Les accès media sont rapides (généralement en local), on contourne le process asynchrone de chargement et on charge directement
					poListener.displayBitmapDrawable((BitmapDrawable)loDao.getImage(pSURI, piPreferredPxWidth, piPreferredPxHeight));
				}
				else
				{	// Chargement asynchrone

					final String lSImageKey = getMemoryCacheKey(pSURI, piPreferredPxWidth, piPreferredPxHeight);
					final BitmapDrawableCacheEntry loEntry = coCache.get(lSImageKey);	// TODO : gérer le problème de taille voisine mais différente et éviter ainsi un rechargement plus profond
					if (loEntry != null)
					{	// Image en mémoire cache
						Log.v("DiaAppLib", "ImageLoader : Images memory cache hit for §", lSImageKey);
						poListener.displayBitmapDrawable(loEntry.getBitmapDrawable());
					}
					else
					{	// Dessin d'un preview - si possible - puis lancement du chargement
						Log.v("DiaAppLib", "ImageLoader : Deferred loading for image §", pSURI);
						
						// Chargement preview - si possible
						Drawable loPreview = loDao.getPreview(pSURI, piPreferredPxWidth, piPreferredPxHeight);
						if (loPreview != null)
						{	// On choisit le preview en premier
							poListener.displayBitmapDrawable((BitmapDrawable)loPreview);
						}
						else
						{	// On ne dispose pas de preview on cherche le placeHolder par défaut
							String lSSubstDrawableKey = coDefaultImagesURI.get(pSURI);
							if (lSSubstDrawableKey != null)
							{
								final BitmapDrawableCacheEntry loSubstEntry = coCache.get(lSSubstDrawableKey);
								if (loSubstEntry == null)
								{	// The default substitute drawable isn't cached anymore, we use the default placeHolder resource image
									poListener.displayPlaceHolder();
								}
								else
								{	
									final BitmapDrawable loSubstDrawable = loSubstEntry.getBitmapDrawable();
									poListener.displayBitmapDrawable(loSubstDrawable);		// Show substitution image
									if (loSubstDrawable.getIntrinsicWidth() >= piPreferredPxWidth || loSubstDrawable.getIntrinsicHeight() >= piPreferredPxHeight)
									{
										return;		// Useless to reload a bigger version of the substitution image because it will not be used
									}
								}
							}
						}
						
						coCacheCategories.add(piCacheCategory);
						
						BitmapDesignation loDesignation = new BitmapDesignation(pSURI, piPreferredPxWidth, piPreferredPxHeight);
						
						BitmapWorkerTask loTask = new GenericBitmapWorkerTask(piCacheCategory, poListener);        
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							loTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loDesignation);
						}
						else
						{
							loTask.execute(loDesignation);
						}
					}
				}
			}
		}
    }
	
	/* ####################################################################################################
     * MANIPULATION DES VUES CIBLES D'IMAGES
     * ###################################################################################################*/

	/** Prépare une vue afin d'accueillir une nouvelle image (notamment nettoie le bitmap de fond). Doit être appelé dans le thread d'IU
	 * @param poView la vue à préparer */
	void prepareView(View poView)
	{
        // Releases the entry a previous loadCacheEntryIn* call attached to this view, letting
        // entryRemoved recycle it once its count is 0. The tag is then cleared so it is released only once.
        BitmapDrawableCacheEntry loPreviousCacheEntry = (BitmapDrawableCacheEntry)poView.getTag(TAG_VIEW_CACHE_ENTRY);
        if (loPreviousCacheEntry != null)
        {
	        // Detach cache entry
	        loPreviousCacheEntry.detach();
	        poView.setTag(TAG_VIEW_CACHE_ENTRY, null);
        }
        // TODO : Mise à jour du handler - inutile ?

	}
	
	/** Charge une entrée de cache dans un ImageView
	 * @param poImageView le composant imageView
	 * @param poCacheEntry l'entrée Cache */
	void loadCacheEntryInImageView(final ImageView poImageView, final BitmapDrawableCacheEntry poCacheEntry)
    {
        prepareView(poImageView);
        
        // The view is tagged and the entry attached before the drawable is shown. The next
        // prepareView on this view can then release it.
        poImageView.setTag(TAG_VIEW_CACHE_ENTRY, poCacheEntry);		
        poCacheEntry.attach();
        
        final Drawable loDrawable = poCacheEntry.getBitmapDrawable();
        poImageView.setImageDrawable(loDrawable);
        
        Log.v("DiaAppLib", "ImageLoader : set image § to ImageView", loDrawable.toString());
    }
	
	/** Charge une entrée de cache en arrière plan de vue (<tt>view.setBackground</tt>)
	 * @param poView la vue
	 * @param poCacheEntry l'entrée Cache */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void loadCacheEntryInBackground(View poView, final BitmapDrawableCacheEntry poCacheEntry)
    {
        prepareView(poView);
        
        poView.setTag(TAG_VIEW_CACHE_ENTRY, poCacheEntry);		
        poCacheEntry.attach();
        
        final BitmapDrawable loDrawable = poCacheEntry.getBitmapDrawable();
        loDrawable.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            poView.setBackground(loDrawable);
        }
        else
        {
        	poView.setBackgroundDrawable(loDrawable);
        }
    }
	
	/** 
	 * Charge une entrée de cache dans un boutton en position <tt>CompoundDrawable</tt>
	 * @param poButton le boutton cible
	 * @param poCacheEntry l'entrée Cache 
	 * @param pELocation la localisation pour l'image */
	void loadCacheEntryInButton(final Button poButton, final BitmapDrawableCacheEntry poCacheEntry, ECompoundDrawableLocation pELocation)
    {
        prepareView(poButton);
        
        poButton.setTag(TAG_VIEW_CACHE_ENTRY, poCacheEntry);		
        poCacheEntry.attach();
        
        final Drawable loDrawable = poCacheEntry.getBitmapDrawable();
        final Drawable[] laoDrawables = poButton.getCompoundDrawables();
        poButton.setCompoundDrawablesWithIntrinsicBounds(
        		pELocation == ECompoundDrawableLocation.LEFT ? loDrawable : laoDrawables[0], 
        		pELocation == ECompoundDrawableLocation.TOP ? loDrawable : laoDrawables[1], 
        		pELocation == ECompoundDrawableLocation.RIGHT ? loDrawable : laoDrawables[2], 
        		pELocation == ECompoundDrawableLocation.BOTTOM ? loDrawable : laoDrawables[3]);
    }
	
	/* ####################################################################################################
     * CLASSES UTILITAIRES
     * ###################################################################################################*/
	
	/** Classe de travail nécessaire pour la création potentielle de nouveaux bitmaps */
	private static class BitmapDesignation
	{
		/**
		 * Immutable bundle passed to doInBackground. Only poParams[0] is read.
		 */
		final String cSURI;
		final int ciPreferredPxWidth;
		final int ciPreferredPxHeight;
		
		BitmapDesignation(String pSURI, int piPreferredPxWidth, int piPreferredPxHeight)
		{
			cSURI = pSURI;
			ciPreferredPxWidth = piPreferredPxWidth;
			ciPreferredPxHeight = piPreferredPxHeight;
		}
	}
	
	/** Entrée du cache */
	public class BitmapDrawableCacheEntry
    {
    	private final int ciCacheCategory;
    	private final BitmapDrawable coDrawable;
    	
    	private int ciEntryUsedCount;
    	
    	BitmapDrawableCacheEntry(final int piCacheCategory, BitmapDrawable poDrawable)
    	{
    		ciCacheCategory = piCacheCategory;
    		coDrawable = poDrawable;
    	}
    	
    	/**
    	 * Forces the count to 0 so that the following remove() recycles the bitmap.
    	 */
    	public synchronized void setUnused()
    	{
    		ciEntryUsedCount = 0;
    	}
    	
    	public synchronized void attach()
    	{
    		++ciEntryUsedCount;
    	}
    	
    	public synchronized void detach()
    	{
    		// Reaching 0 only makes the entry eligible. Recycling happens only if the cache later
    		// removes the entry.
    		if (--ciEntryUsedCount == 0)
    		{
       			Log.v("DiaAppLib", "ImageLoader : Cache entry eligible to recyclage");
    		}
    	}
    	
    	public synchronized boolean isEntryUsed()
    	{
    		return ciEntryUsedCount > 0;
    	}

		/** @return the ciCacheCategory */
		public int getCacheCategory()
		{
			return ciCacheCategory;
		}

		/** @return the BitmapDrawable coDrawable */
		public BitmapDrawable getBitmapDrawable()
		{
			return coDrawable;
		}

		/** @return the ciEntryUsedCount */
		public int getEntryUsedCount()
		{
			return ciEntryUsedCount;
		}
    }
	
	/** Worker loading media image asynchronously and updating UI */
	private abstract class BitmapWorkerTask extends AsyncTask<BitmapDesignation, Void, BitmapDrawableCacheEntry>
	{
		protected final int ciCacheCategory;
		
		protected BitmapWorkerTask(final int piCacheCategory)
		{
			ciCacheCategory = piCacheCategory;
		}
		
	    @Override
	    protected BitmapDrawableCacheEntry doInBackground(BitmapDesignation... poParams)
	    {
        	// Early check so that no decode is spent on a category that has already been cleared.
        	if (!coCacheCategories.contains(ciCacheCategory))
        	{
    			Log.v("DiaAppLib", "ImageLoader : abort image loading for URI : §", poParams[0].cSURI);
    			return null;		// Don't load thumbnail if target is gone or target asked for another image
        	}

        	final IImageDao loDao = DiaappApplication.getRegistry().getImageDaoByURI(poParams[0].cSURI);
        	if (loDao == null)
        	{
        		Log.w("DiaAppLib", "ImageLoader : Impossible d'obtenir un DAO pour décoder l'image §", poParams[0].cSURI);
        		return null;
        	}
        	
	    	final String lSURI = poParams[0].cSURI;
	    	final int liPreferredWidth = poParams[0].ciPreferredPxWidth;
	    	final int liPreferredHeight = poParams[0].ciPreferredPxHeight;
	    	
	    	try
	    	{
		    	// Appel au DAO pour charger l'image
		    	final BitmapDrawable loDrawable = (BitmapDrawable)loDao.getImage(lSURI, liPreferredWidth, liPreferredHeight);
		    	if (loDrawable != null)
		    	{	// Sauvegarde de l'image dans le cache en mémoire 
		        	synchronized (coCache)
		    		{
	        			// On vérifie une dernière fois si l'utilisateur a demandé l'annulation
	    	        	if (!coCacheCategories.contains(ciCacheCategory))
	    	        	{
	    	    			return null;		// Don't load thumbnail if target is gone or target asked for another image
	    	        	}

	    	        	String lSImageKey = getMemoryCacheKey(lSURI, liPreferredWidth, liPreferredHeight);
	        			// Another task may have stored the same key during the decode. The
	        			// existing entry is returned, and the drawable just decoded is neither
	        			// cached nor recycled here.
	        			BitmapDrawableCacheEntry loDrawableCacheEntry = coCache.get(lSImageKey);
	        			if (loDrawableCacheEntry == null)
	        			{	// On sauvegarde l'entrée si elle n'existe pas déjà
	        				Log.v("DiaAppLib", "ImageLoader : Save image § to memory cache for key §", loDrawable.toString(), lSImageKey);
	        				loDrawableCacheEntry = new BitmapDrawableCacheEntry(ciCacheCategory, loDrawable);
	        				// Attached before put() so the count is 1 while the entry travels to
	        				// onPostExecute. If put() or a later insert evicts it in the meantime,
	        				// entryRemoved leaves its bitmap intact.
	        				loDrawableCacheEntry.attach();
	        				coCache.put(lSImageKey, loDrawableCacheEntry);
	        				Log.v("DiaAppLib", "ImageLoader : Cache status : §", coCache.toString());
	        				
	        				// We add this image as new default placeHolder for further loading
	        				String lSOldValue = coDefaultImagesURI.get(lSURI);
	        				if (lSOldValue != null)
	        				{	// If drawable was already cloned in cache, we remove previous clonage attribution
	        					coDefaultImagesURI.remove(lSOldValue);
	        				}
	        				coDefaultImagesURI.put(lSURI, lSImageKey);
	        				coDefaultImagesURI.put(lSImageKey, lSURI);
	        			}
	        			else
	        			{
	        				loDrawableCacheEntry.attach();
	        			}
	        			return loDrawableCacheEntry;
		    		}
		    	}
		    	
		    	// Image impossible à charger
		    	Log.w("DiaAppLib", "ImageLoader : Impossible de charger l'image §", lSURI);
		    	return null;
	    	}
	    	catch (OutOfMemoryError leMemory)
	    	{
	    		Log.e("DiaAppLib", "ImageLoader : Memory error while loading " + lSURI, leMemory);
				// Evicts every cache entry; only entries that no view has attached are recycled.
				coCache.evictAll();		// clear cache in order to free some allocations
	    		return null;
	    	}
	    }
	}
	
	/** Worker loading media image asynchronously with an url targeted to an ImageView */
	private class ImageViewBitmapWorkerTask extends BitmapWorkerTask
	{
		private final WeakReference<ImageView> coImageViewRef;
        private final int ciControlId;
        
		ImageViewBitmapWorkerTask(int piCacheCategory, ImageView poView)
		{
			super(piCacheCategory);
            coImageViewRef = new WeakReference<ImageView>(poView);
            // Set on the calling thread as the task is built, so the view always carries the id of
            // its newest load.
            ciControlId = ++ciNextControlId;
			poView.setTag(TAG_DIRTY_CONTROL, ciControlId);				// Le contrôle dirty disparait avec une nouvelle image
		}

        @Override
        protected void onPostExecute(BitmapDrawableCacheEntry poResult)
        {
        	if (poResult != null)
        	{
        		try
        		{
	            	final ImageView loImageView = coImageViewRef.get();
	            	// The ids match only if no later load has been started for this view, since
	            	// each new load resets the tag to 0 or to a new id.
	            	if (loImageView != null && (Integer)loImageView.getTag(TAG_DIRTY_CONTROL) == ciControlId)
	            	{
	        			if (coCacheCategories.contains(ciCacheCategory))
	    	        	{
	    	        		loadCacheEntryInImageView(loImageView, poResult);
	    	        	}
	    	        	else
		            	{
	    	    			Log.v("DiaAppLib", "ImageLoader : abort ImageViewBitmap loading");
	    	    			poResult.getBitmapDrawable().getBitmap().recycle();
		            	}
	            	}
		            else
		        	{
		    			Log.v("DiaAppLib", "ImageLoader : abort ImageViewBitmap loading");
		    			if (!coCache.snapshot().containsValue(poResult) && poResult.getEntryUsedCount() <= 1)
		    			{
		    				poResult.getBitmapDrawable().getBitmap().recycle();
		    			}
		        	}
        		}
        		finally
        		{
        			// Always balances the attach made in doInBackground, whether or not the image
        			// was shown. When it was shown, the attach in loadCacheEntryIn* keeps the
        			// count at 1 for the view.
        			poResult.detach();
        		}
        	}
        }
	}
	

	/** Worker loading media image asynchronously with an url targeted to a MenuItem icon */
	private class MenuItemBitmapWorkerTask extends BitmapWorkerTask
	{
		private final WeakReference<MenuItem> coMenuItemRef;

		MenuItemBitmapWorkerTask(int piCacheCategory, MenuItem poMenuItem)
		{
			super(piCacheCategory);
            coMenuItemRef = new WeakReference<MenuItem>(poMenuItem);
		}
		
        @Override
        protected void onPostExecute(BitmapDrawableCacheEntry poResult)
        {
        	if (poResult != null)
        	{
        		try
        		{
        			final MenuItem loMenuItem = coMenuItemRef.get();
		            if (loMenuItem != null)
		            {
	        			if (coCacheCategories.contains(ciCacheCategory))
	    	        	{
	    	        		poResult.attach();		// kept attached while the icon shows it
	    	        		loMenuItem.setIcon(poResult.getBitmapDrawable());
	    				}
	    	        	else
		            	{
	    	    			Log.v("DiaAppLib", "ImageLoader : abort menu item loading");
	    	    			poResult.getBitmapDrawable().getBitmap().recycle();
		            	}
            		}
		            else
		        	{
		    			Log.v("DiaAppLib", "ImageLoader : abort menu item loading");
		    			poResult.getBitmapDrawable().getBitmap().recycle();
		        	}
        		}
        		finally
        		{
        			poResult.detach();
        		}
	        }
        }
	}
	
	/** Worker loading media image asynchronously with an url targeted to a Button as a CompoundDrawable */
	private class CompoundDrawableButtonBitmapWorkerTask extends BitmapWorkerTask
	{
		private final WeakReference<Button> coButtonRef;
        private final int ciControlId;
        private final ECompoundDrawableLocation cELocation;
        
		CompoundDrawableButtonBitmapWorkerTask(final int piCacheCategory, final Button poView, final ECompoundDrawableLocation pELocation)
		{
			super(piCacheCategory);
            coButtonRef = new WeakReference<Button>(poView);
            cELocation = pELocation;
            ciControlId = ++ciNextControlId;
			poView.setTag(TAG_DIRTY_CONTROL, ciControlId);				// Le contrôle dirty disparait avec une nouvelle image
		}
		
        @Override
        protected void onPostExecute(BitmapDrawableCacheEntry poResult)
        {
        	if (poResult != null)
        	{
        		try
        		{
        			final Button loButton = coButtonRef.get();
	            	if (loButton != null && (Integer)loButton.getTag(TAG_DIRTY_CONTROL) == ciControlId)
		            {
	        			if (coCacheCategories.contains(ciCacheCategory))
	    	        	{
	                		loadCacheEntryInButton(loButton, poResult, cELocation);
	    	        	}
	    	        	else
		            	{
	    	    			Log.v("DiaAppLib", "ImageLoader : abort compound button image loading");
	    	    			poResult.getBitmapDrawable().getBitmap().recycle();
	               		}
            		}
		            else
		        	{
		    			Log.v("DiaAppLib", "ImageLoader : abort compound button image loading");
		    			poResult.getBitmapDrawable().getBitmap().recycle();
		        	}
        		}
        		finally
        		{
        			poResult.detach();
        		}
	        }
        }
	}
	
	/** Worker loading media image asynchronously with an url targeted to the background of a View */
	private class BackgroundBitmapWorkerTask extends BitmapWorkerTask
	{
		private final WeakReference<View> coViewRef;
        private final int ciControlId;
        
        /** Constructeur utilisé pour charger une image dans le fond (propriété <tt>background</tt>) d'une vue
         * @param piCacheCategory la catégorie de cache d'images
         * @param poView la vue poù afficher l'image */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		BackgroundBitmapWorkerTask(final int piCacheCategory, final View poView)
		{
			super(piCacheCategory);
            coViewRef = new WeakReference<View>(poView);
            ciControlId = ++ciNextControlId;
			poView.setTag(TAG_DIRTY_CONTROL, ciControlId);				// Le contrôle dirty disparait avec une nouvelle image
		}
		
        @Override
        protected void onPostExecute(BitmapDrawableCacheEntry poResult)
        {
        	if (poResult != null)
        	{
        		try
        		{
	        		final View loView = coViewRef.get();
	            	if (loView != null && (Integer)loView.getTag(TAG_DIRTY_CONTROL) == ciControlId)
	            	{
	        			if (coCacheCategories.contains(ciCacheCategory))
	    	        	{
	    					loadCacheEntryInBackground(loView, poResult);
	    	        	}
	    	        	else
		            	{
	    	    			Log.v("DiaAppLib", "ImageLoader : abort background image loading");
	    	    			poResult.getBitmapDrawable().getBitmap().recycle();
	            		}
            		}
		            else
		        	{
		    			Log.v("DiaAppLib", "ImageLoader : abort background image loading");
		    			poResult.getBitmapDrawable().getBitmap().recycle();
		        	}
        		}
        		finally
        		{
        			poResult.detach();
        		}
        	}
        }
	}
	
	/** Worker loading media image asynchronously with an url targeted by an IImageLoaderListener listener */
	private class GenericBitmapWorkerTask extends BitmapWorkerTask
	{
		/**
		 * The listener is held strongly, unlike the views in the other tasks, so it stays
		 * reachable until the task finishes.
		 */
		private final IImageLoaderListener coListener;
        private final int ciControlId;
        
        /** Constructeur utilisé pour charger une image via un IImageLoaderListener
         * @param piCacheCategory la catégorie de cache d'images
         * @param poListener le listener qui affiche l'image */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		GenericBitmapWorkerTask(final int piCacheCategory, final IImageLoaderListener poListener)
		{
			super(piCacheCategory);
			coListener = poListener;
            ciControlId = ++ciNextControlId;
			poListener.setDirtyControl(ciControlId);				// Le contrôle dirty disparait avec une nouvelle image
		}
		
        @Override
        protected void onPostExecute(BitmapDrawableCacheEntry poResult)
        {
        	if (poResult != null)
        	{
        		try
        		{
        			// The listener is the one that stores and returns the id, so it must return
        			// the last value passed to setDirtyControl.
        			if (coListener.getDirtyControl() == ciControlId)
	            	{
	        			if (coCacheCategories.contains(ciCacheCategory))
	    	        	{
	        				coListener.displayBitmapDrawableCacheEntry(poResult);
	    	        	}
	    	        	else
	    	        	{
	    	    			Log.v("DiaAppLib", "ImageLoader : abort ImageViewBitmap loading");
	    	    			poResult.getBitmapDrawable().getBitmap().recycle();
	            		}
            		}
		            else
		        	{
		    			Log.v("DiaAppLib", "ImageLoader : abort ImageViewBitmap loading");
		    			poResult.getBitmapDrawable().getBitmap().recycle();
		        	}
        		}
        		finally
        		{
        			poResult.detach();
        		}
        	}
        }
	}
}
