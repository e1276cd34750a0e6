package net.soltebex.android.dao;

import android.graphics.drawable.Drawable;

/**
 * Drawable images fetched by web service with cache; width and height give the requested bounding
 * box, and getPreview looks them up by record id.
 */
public interface IImageDao {
	/**
	 * Retourne l'image donnée par web service avec cache.
	 *
	 * @param psImagePath
	 *            le chemin du fichier image
	 * @param piMinBBWidth
	 *            largeur de la bounding box souhaitée
	 * @param piMinBBHeight
	 *            hauteur de la bounding box souhaitée
	 *
	 * @return l'image par web service ou via le cache si elle existe
	 */
	public abstract Drawable getImage(String psImagePath, int piMinBBWidth, int piMinBBHeight);

	/**
	 * Retourne l'image de prévisualisation de la fiche donnée par web service avec cache.
	 *
	 * @return l'image par web service ou via le cache si elle existe, pour cette fiche
	 */
	public abstract Drawable getPreview(String idRecord, int piMinBBWidth, int piMinBBHeight);

	/**
	 *
	 * @return true si l'image est censée être retournée immédiatement par getPreview
	 */
	public boolean isImmediateLoading();
}
