/*
 * Identifier holds an identifier as separate parts: a DAO type, a connector prefix, an id, a
 * static filter, a fragment and a list of dynamic filters. parseURI turns a URI string into one of
 * these. It resolves relative forms against a parent identifier, gets an instance from the
 * registry, collapses ".." components and hands the result to the subclass's init. toString joins
 * the parts back together, and both toURI and toURL are built on it. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package net.soltebex.android.entities.id;

import android.os.Parcel;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

import net.soltebex.android.app.DiaappApplication;

/**
 * Support class to implement an identifier.<br>
 */
public abstract class Identifier implements IIdentifier
{
	private static final long serialVersionUID = 0L;

	/**
	 * Without a parent, an URI lacking a ':' throws ParseException.
	 */
	public static IIdentifier parseURI(final String pSURI)
		throws ParseException
	{
		// Passes a null parent, so the relative-URI branches below always throw.
		return parseURI(pSURI, null);
	}

	public static IIdentifier parseURI(final String pSURI, final IIdentifier poParentIdentifier)
		throws ParseException
	{
		// The first ':' separates the DAO type from the rest; a URI with no ':' is taken as
		// relative to the parent and reuses the parent's DAO type.
		final int liPosDAO = pSURI.indexOf(':');
		String lSDAO;
		String lSURL;
		if (liPosDAO == -1)
		{
			if (poParentIdentifier == null)
			{
				throw new ParseException("Invalid URI : " + pSURI, 0);
			}
			lSDAO = poParentIdentifier.getDAOType();
			final String lSPrefix = poParentIdentifier.getConnectorPrefix();

			// Case where the URI is given without protocol: it is relative to the parent identifier.
			if (pSURI.startsWith("/"))
			{
				if (lSDAO.endsWith("-resource"))
				{
					final int liPos = lSPrefix.indexOf("://");
					if (liPos == -1)
					{
						lSURL = lSPrefix + pSURI;
					}
					else
					{
						final int liPos2 = lSPrefix.indexOf('/', liPos + 3);
						if (liPos2 == -1)
						{
							lSURL = lSPrefix + pSURI;
						}
						else
						{
							lSURL = lSPrefix.substring(0, liPos2) + pSURI;
						}
					}
				}
				else
				{
					lSURL = lSPrefix + pSURI;
				}
			}
			else
			{
				// A path not starting with '/' goes below the parent's id: prefix "p", id "dir"
				// and URI "f" give "p/dir/f".
				lSURL = lSPrefix + '/' + poParentIdentifier.getId() + '/' + pSURI;
			}
		}
		else
		{
			lSDAO = pSURI.substring(0, liPosDAO);
			// http keeps its scheme because HttpIdentifier parses the whole string with
			// java.net.URL; other types get only what follows the ':'.
			if (lSDAO.equals("http"))
			{
				lSURL = pSURI;
			}
			else
			{
				lSURL = pSURI.substring(liPosDAO + 1);
				// Applies the same rooting rule as above to explicit "-resource" URIs, which is
				// why a parent is required here.
				if (lSURL.startsWith("/") && lSDAO.endsWith("-resource"))
				{
					if (poParentIdentifier == null)
					{
						throw new ParseException("Invalid URI : " + pSURI, 0);
					}
					final String lSPrefix = poParentIdentifier.getConnectorPrefix();
					final int liPos = lSPrefix.indexOf("://");
					if (liPos == -1)
					{
						lSURL = lSPrefix + lSURL;
					}
					else
					{
						final int liPos2 = lSPrefix.indexOf('/', liPos + 3);
						if (liPos2 == -1)
						{
							lSURL = lSPrefix + lSURL;
						}
						else
						{
							lSURL = lSPrefix.substring(0, liPos2) + lSURL;
						}
					}
				}
			}
		}

		// The registry supplies the instance that init fills in.
		final IIdentifier loIdentifier = DiaappApplication.getRegistry().getIdentifier(lSDAO);
		if (loIdentifier == null)
		{
			// The error offset is the ':' position, which is -1 for a relative URI.
			throw new ParseException("DAO not supported : " + lSDAO, liPosDAO);
		}

		// Resolve the '..' components of the URL.
		if (lSURL.contains("/.."))
		{
			final String[] laSComponents = lSURL.split("/");
			for (int i = 0; i < laSComponents.length; i++)
			{
				if (laSComponents[i].equals(".."))
				{
					laSComponents[i] = null;
					for (int j = i - 1; j >= 0; j--)
					{
						if (laSComponents[j] != null)
						{
							laSComponents[j] = null;
							break;
						}
					}
				}
			}
			final StringBuilder lSCleanedURL = new StringBuilder();
			boolean lbFirst = true;
			for (int i = 0; i < laSComponents.length; i++)
			{
				if (laSComponents[i] != null)
				{
					if (!lbFirst)
					{
						lSCleanedURL.append('/');
					}
					lSCleanedURL.append(laSComponents[i]);
					lbFirst = false;
				}
			}
			lSURL = lSCleanedURL.toString();
		}
		// init, supplied by the subclass, fills the fields from the type and the resolved URL.
		loIdentifier.init(lSDAO, lSURL);
		return loIdentifier;
	}

	/**
	 * The DAO used.
	 */
	protected String cSDAOType;
	/**
	 * The URL prefix.
	 */
	protected String cSConnectorPrefix;
	/**
	 * The base (simplified) identifier.
	 */
	protected String cSId;
	/**
	 * The static filter.
	 */
	protected String cSFilter;
	/**
	 * The fragment of the identifier.
	 */
	protected String cSFragment;

	/**
	 * List of the dynamic filters.
	 */
	protected ArrayList<IDynamicIdentifierFilter> coDynamicFilters;

	protected Identifier()
	{
		super();
	}

	/**
	 * Fields are read in the same order writeToParcel writes them; the list is read only when the
	 * written count is positive.
	 */
	protected Identifier(final Parcel poParcel)
	{
		super();
		// Reads follow the same order as writeToParcel: type, prefix, id, filter, fragment, then
		// the filter count and list.
		cSDAOType = poParcel.readString();
		cSConnectorPrefix = poParcel.readString();
		cSId = poParcel.readString();
		cSFilter = poParcel.readString();
		cSFragment = poParcel.readString();

		final int liDynFiltersCount = poParcel.readInt();
		if (liDynFiltersCount > 0)
		{
			coDynamicFilters = new ArrayList<IDynamicIdentifierFilter>(liDynFiltersCount);
			poParcel.readList(coDynamicFilters, IDynamicIdentifierFilter.class.getClassLoader());
			// Filters read back from the parcel get this identifier as owner again.
			for (int i = liDynFiltersCount; i-- > 0; )
			{
				coDynamicFilters.get(i).setIdentifier(this);
			}
		}
	}

	@Override
	public String getConnectorPrefix()
	{
		return cSConnectorPrefix;
	}

	@Override
	public String getId()
	{
		return cSId;
	}

	@Override
	public String getFilter()
	{
		return cSFilter;
	}

	@Override
	public String getFragment()
	{
		return cSFragment;
	}

	@Override
	public String getLastIdPart()
	{
		// For id "a/b/c" this gives "c"; an id with no '/' is returned whole.
		final int liLastPartPos = cSId.lastIndexOf('/');
		return liLastPartPos == -1 ? cSId : cSId.substring(liLastPartPos + 1);
	}

	@Override
	public String getParentPart()
	{
		final int liLastPartPos = cSId.lastIndexOf('/');
		// For id "a/b/c" this gives "a/b"; an id with no '/' gives "".
		return liLastPartPos == -1 ? "" : cSId.substring(0, liLastPartPos);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String getDAOType()
	{
		return cSDAOType;
	}

	@Override
	public String toURI()
	{
		// Prefixes the string form with the DAO type, e.g. type "x" and prefix "p", id "i" give
		// "x:p/i".
		return cSDAOType + ':' + toString();
	}

	@Override
	public URL toURL()
		throws MalformedURLException
	{
		// When the parsed path ends with '/' but the id does not, the URL is rebuilt without that
		// trailing '/', keeping the query and fragment.
		URL loURL = new URL(toString());
		final String lSPath = loURL.getPath();
		if (!cSId.endsWith("/") && lSPath.endsWith("/"))
		{
			final StringBuilder lSBuilder = new StringBuilder();
			lSBuilder.append(loURL.getProtocol()).append("://").append(loURL.getAuthority())
			   .append(lSPath.substring(0, lSPath.length() - 1));
			if (loURL.getQuery() != null )
			{
				lSBuilder.append('?').append(loURL.getQuery());
			}
			if (loURL.getRef() != null)
			{
				lSBuilder.append('#').append(loURL.getRef());
			}
			loURL = new URL(lSBuilder.toString());
		}
		return loURL;
	}

	@Override
	public String toString()
	{
		final StringBuilder lSString = new StringBuilder();
		// Layout is prefix/id, then an optional ?filters, then an optional #fragment.
		lSString.append(cSConnectorPrefix).append('/').append(cSId);
		if (cSFilter != null)
		{
			lSString.append('?').append(cSFilter);
			// Dynamic filters go after the static filter and are resolved on every call, so the
			// result can change between calls. Static "a=1" plus a filter resolving to "b=5" gives
			// "?a=1&b=5".
			if (coDynamicFilters != null)
			{
				final int liFiltersCount = coDynamicFilters.size();
				for (int i = 0; i < liFiltersCount; i++)
				{
					lSString.append('&').append(coDynamicFilters.get(i).resolveFilter());
				}
			}
		}
		else if (coDynamicFilters != null)
		{
			// With no static filter, the first dynamic filter follows '?' directly. The list
			// exists only once addDynamicFilter has added to it or the parcel count was positive,
			// so element 0 is present.
			lSString.append('?').append(coDynamicFilters.get(0).resolveFilter());
			final int liFiltersCount = coDynamicFilters.size();
			for (int i = 1; i < liFiltersCount; i++)
			{
				lSString.append('&').append(coDynamicFilters.get(i).resolveFilter());
			}
		}

		if (cSFragment != null)
		{
			lSString.append('#').append(cSFragment);
		}
		return lSString.toString();
	}

	/**
	 * The id is ignored: any identifiers with the same DAO type and prefix share a connector.
	 */
	@Override
	public boolean isSameConnector(final IIdentifier poId)
	{
		return cSDAOType.equals(poId.getDAOType()) && cSConnectorPrefix.equals(poId.getConnectorPrefix());
	}

	@Override
	public void writeToParcel(final Parcel poDest, final int piFlags)
	{
		poDest.writeString(cSDAOType);
		poDest.writeString(cSConnectorPrefix);
		poDest.writeString(cSId);
		poDest.writeString(cSFilter);
		poDest.writeString(cSFragment);
		// The count is written before the list so the constructor can skip readList when it is
		// zero. A null list and an empty list both write 0, so an empty list reads back as null.
		if (coDynamicFilters == null)
		{
			poDest.writeInt(0);
		}
		else
		{
			poDest.writeInt(coDynamicFilters.size());
			poDest.writeList(coDynamicFilters);

		}
	}

	@Override
	public void addDynamicFilter(final IDynamicIdentifierFilter poFilter)
	{
		if (coDynamicFilters == null)
		{
			// Created lazily, so null means no dynamic filters; toString and writeToParcel rely on
			// this.
			coDynamicFilters = new ArrayList<IDynamicIdentifierFilter>();
		}
		coDynamicFilters.add(poFilter);
	}

	@Override
	public void resetCache()
	{
		if (coDynamicFilters != null)
		{
			// Passes the reset on to each dynamic filter, from last to first.
			for (int i = coDynamicFilters.size(); i-- > 0; )
			{
				coDynamicFilters.get(i).resetCache();
			}
		}
	}

	/**
	 * Compares all fields, null-safe; dynamic filter lists are compared element by element with
	 * the filters' own equals.
	 */
	@Override
	public boolean equals(final Object poObject)
	{
		if (poObject instanceof Identifier)
		{
			final Identifier loId = (Identifier) poObject;
			return (cSDAOType == null ? loId.cSDAOType == null : cSDAOType.equals(loId.cSDAOType))
			   && (cSConnectorPrefix == null ? loId.cSConnectorPrefix == null : cSConnectorPrefix
			   .equals(loId.cSConnectorPrefix))
			   && (cSId == null ? loId.cSId == null : cSId.equals(loId.cSId))
			   && (cSFilter == null ? loId.cSFilter == null : cSFilter.equals(loId.cSFilter))
			   && (cSFragment == null ? loId.cSFragment == null : cSFragment.equals(loId.cSFragment))
			   && (coDynamicFilters == null
			   ? loId.coDynamicFilters == null
			   : coDynamicFilters
			   .equals(loId.coDynamicFilters));
		}
		return false;
	}

	/**
	 * Combines the same fields as equals, so equal identifiers hash alike.
	 */
	@Override
	public int hashCode()
	{
		// Uses the usual multiply-by-31 combination over the same six fields that equals compares.
		int liHash = 31 + cSDAOType.hashCode();
		liHash = liHash * 31 + cSConnectorPrefix.hashCode();
		liHash = liHash * 31 + cSId.hashCode();
		liHash = liHash * 31 + (cSFilter == null ? 0 : cSFilter.hashCode());
		liHash = liHash * 31 + (cSFragment == null ? 0 : cSFragment.hashCode());
		liHash = liHash * 31 + (coDynamicFilters != null ? coDynamicFilters.hashCode() : 0);
		return liHash;
	}
}
