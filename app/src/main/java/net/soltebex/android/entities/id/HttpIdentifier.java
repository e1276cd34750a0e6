/*
 * Holds one java.net.URL parsed by init and derives every identifier part from it on demand; the
 * DAO type argument is ignored and the type is always "http". An empty, null or malformed string
 * leaves the URL null, and the getters then return empty strings or null. Parcelling writes the
 * URL's external form, and the Parcel constructor feeds it back through init, so an empty string
 * comes back as a null URL. Dynamic filters and cache resets do nothing.
 */
package net.soltebex.android.entities.id;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;

import net.soltebex.android.util.Log;

/**
 * Implementation of {@link IIdentifier} for the HTTP protocol.
 * This identifier does not manage dynamic filters.
 */
public class HttpIdentifier implements IIdentifier
{
	private static final long serialVersionUID = 0L;
	public static final Parcelable.Creator<HttpIdentifier> CREATOR = new Parcelable.Creator<HttpIdentifier>()
	{
		@Override
		public HttpIdentifier createFromParcel(final Parcel poParcel)
		{
			return new HttpIdentifier(poParcel);
		}

		@Override
		public HttpIdentifier[] newArray(final int piSize)
		{
			return new HttpIdentifier[piSize];
		}
	};

	private URL coURL;

	public HttpIdentifier()
	{
		super();
	}

	protected HttpIdentifier(final Parcel poParcel)
	{
		super();
		init("http", poParcel.readString());
	}

	@Override
	public void init(final String pSDAOType, final String pSURL)
	{
		if ((pSURL == null) || (pSURL.length() == 0))
		{
			coURL = null;
		}
		else
		{
			try
			{
				coURL = new URL(pSURL);
			}
			catch (final MalformedURLException e)
			{
				// The error is logged and the URL dropped, so a malformed URL raises no exception
				// out of init.
				Log.e("DiaAppLib", "Bad URL in http identifier : §", pSURL);
				coURL = null;
			}
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel poDest, final int piFlags)
	{
		if (coURL == null)
		{
			poDest.writeString("");
		}
		else
		{
			poDest.writeString(coURL.toExternalForm());
		}
	}

	@Override
	public String getDAOType()
	{
		return "http";
	}

	@Override
	public String getConnectorPrefix()
	{
		return coURL == null ? "" : coURL.getProtocol() + ":" + (coURL.getAuthority() == null ? "" : "//" + coURL.getAuthority()) + coURL.getPath().substring(0, Math.max(coURL.getPath().lastIndexOf('/'), 0));
	}

	@Override
	public String getId()
	{
		// The id is only the last path segment, so URLs that differ only in their directories
		// share an id.
		return getLastIdPart();
	}

	@Override
	public URL toURL()
		throws MalformedURLException
	{
		return coURL;
	}

	@Override
	public String getLastIdPart()
	{
		if (coURL == null)
		{
			return "";
		}
		else
		{
			final String lSPath = coURL.getPath();
			final int liLastPos = lSPath.lastIndexOf('/');
			return liLastPos == -1 ? "" : lSPath.substring(liLastPos + 1);
		}
	}

	@Override
	public String getParentPart()
	{
		return null;
	}

	@Override
	public void addDynamicFilter(final IDynamicIdentifierFilter poFilter)
	{
		// Dynamic filters are not used for http identifiers.
	}

	@Override
	public String getFilter()
	{
		return coURL == null ? null : coURL.getQuery();
	}

	@Override
	public String getFragment()
	{
		return coURL == null ? null : coURL.getRef();
	}

	@Override
	public boolean isSameConnector(final IIdentifier poId)
	{
		if (poId instanceof HttpIdentifier)
		{
			final URL loOtherURL = ((HttpIdentifier) poId).coURL;
			// Reference equality also covers both URLs being null.
			if (coURL == loOtherURL)
			{
				return true;
			}
			if ((coURL == null) || (loOtherURL == null))
			{
				return false;
			}
			// sameFile compares the two URLs with their fragments ignored.
			return coURL.sameFile(loOtherURL);
		}
		return false;
	}

	@Override
	public void resetCache()
	{
		// Cache never used.
	}

	@Override
	public String toURI()
	{
		return coURL == null ? "http:" : coURL.toExternalForm();
	}
}
