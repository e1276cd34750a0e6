package net.soltebex.android.entities.id;

import android.os.Parcelable;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An identifier describes the way to obtain a resource.
 *
 * It identifies a resource with an URL-like string.<p>
 *
 * The identifier is formed of 5 parts (two of them optional) :<p>
 * <h1>protocol</h1>
 *  The DAO type, for instance "http:", "diasite:" or "internal:".<p>
 * <h1>connectorPrefix</h1>
 *  Only required for some protocols : for http, this is the server part of the URL.<br>
 * <br>
 * <h1>id</h1>
 * The unique id of the object in the document tree.<br>
 * <h1>filter</h1>
 *  Optional string describing the filter.<br>
 *  The filter is either a static or a dynamic filter.<br>
 * - Static filters are simple strings giving additional data to the connector about displaying the document.<br>
 * - Dynamic filters can have different values for the same id, and thus reenter into the identifier scope.<br>
 * <h1>fragment</h1>
 *  Optional string giving informations to display or restore the view of the document.<br>
 * <br>
 * Dynamic filters are filter parameters whose value holds a %Name% pattern.<br>
 */
public interface IIdentifier extends Parcelable, Serializable
{
	/**
	 * Initialize the identifier from an external representation.
	 * @param pSDAOType
	 * 		The DAO type.
	 * @param pSURL
	 * 		The URL string.
	 */
	void init(String pSDAOType, String pSURL);

	/**
	 * Return the connector's prefix.
	 *
	 * @return
	 */
	String getConnectorPrefix();

	/**
	 * Return the connector's filter.
	 *
	 * @return
	 */
	String getFilter();

	/**
	 * Return the connector's fragment.
	 *
	 * @return
	 */
	String getFragment();

	/**
	 * Return the connector's type.
	 *
	 * @return
	 */
	String getDAOType();

	/**
	 * Return the id.
	 *
	 * @return
	 */
	String getId();

	/**
	 * Return the last part of the identifier (after the last "/").
	 *
	 * @return
	 */
	String getLastIdPart();

	/**
	 * Return the parent part of the identifier (before the last "/").
	 *
	 * @return
	 */
	String getParentPart();

	/**
	 * Add a dynamic filter to the identifier. This filter is computed at runtime and is not kept in memory.<br>
	 * Filters applied must fetch their data each time they are needed or use an internal cache.
	 *
	 * @param poFilter
	 */
	void addDynamicFilter(IDynamicIdentifierFilter poFilter);

	/**
	 * Return if this identifier is refering to a resource using the same connector as the current one.
	 *
	 * If an identifier refers to a resource managed by another connector (or another version of the connector), it must not manage the resource itself and delegate the fetching to the proper connector.<br>
	 *
	 * @param poId
	 * @return true if the same connector can handle this resource.
	 */
	boolean isSameConnector(IIdentifier poId);

	/**
	 * Remove all the data from memory cache ; the filter will be dynamically re-fetched when needed.
	 */
	void resetCache();

	/**
	 * Return an URL needed to construct a connector. <b>Some properties returned by this URL may be approximative</b> (like multiple slash).
	 * @return
	 * @throws MalformedURLException
	 */
	URL toURL()
		throws MalformedURLException;

	/**
	 * Return an URI corresponding to the identifier.
	 * @return
	 */
	String toURI();
}
