package net.soltebex.android.entities.id;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * Filters are parcelled inside Identifier's list, and Identifier calls setIdentifier again after
 * reading them back.
 */
public interface IDynamicIdentifierFilter extends Parcelable, Serializable
{
	/**
	 * Set the identifier (for instance to resolve a relative filter).
	 * @param poIdentifier
	 */
	void setIdentifier(IIdentifier poIdentifier);

	/**
	 * Return the resolved filter
	 * @return
	 */
	String resolveFilter();

	/**
	 * Set the parameter name of the filter.
	 *
	 * @param pSParamName
	 */
	void setParamName(String pSParamName);

	/**
	 * Return the parameterName.
	 * @return
	 */
	String getParamName();

	/**
	 * Return the identifier provider
	 *
	 * @return
	 */
	IIdentifier getIdentifier();

	/**
	 * Remove all the data from memory cache ; the filter will be dynamically re-fetched when needed.
	 */
	void resetCache();
}
