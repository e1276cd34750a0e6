package net.soltebex.android.entities.id;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Implementation of {@link IIdentifier} for internal identifiers.<p>
 *
 * The identifier is formed of 2 parts :<p>
 * <h1>protocol</h1>
 *  A simple identifier being composed of a single string, to identify a temporary data: "internal".<p>
 * <br>
 * <h1>id</h1>
 * The unique id used by the connector to get the temporary data.<br>
 */
public class InternalIdentifier implements IIdentifier
{
	private static final long serialVersionUID = 0L;

	public static final Parcelable.Creator<InternalIdentifier> CREATOR = new Parcelable.Creator<InternalIdentifier>()
	{
		@Override
		public InternalIdentifier createFromParcel(final Parcel poParcel)
		{
			return new InternalIdentifier(poParcel);
		}

		@Override
		public InternalIdentifier[] newArray(final int piSize)
		{
			return new InternalIdentifier[piSize];
		}

	};
	private String cSId;

	public InternalIdentifier()
	{
		super();
	}

	InternalIdentifier(final Parcel poParcel)
	{
		super();
		cSId = poParcel.readString();
	}

	/**
	 * The DAO type is ignored; the whole string after "internal:" becomes the id, with no filter
	 * or fragment.
	 */
	@Override
	public void init(final String pSDAOType, final String pSURL)
	{
		cSId = pSURL;
	}

	@Override
	public String getConnectorPrefix()
	{
		return "";
	}

	@Override
	public String getFilter()
	{
		return null;
	}

	@Override
	public String getFragment()
	{
		return null;
	}

	@Override
	public String getDAOType()
	{
		return "internal";
	}

	@Override
	public String getId()
	{
		return cSId;
	}

	/**
	 * java.net.URL throws MalformedURLException for "res" unless a handler for that protocol is
	 * available.
	 */
	@Override
	public URL toURL()
		throws MalformedURLException
	{
		return new URL("res://localhost/" + cSId);
	}

	@Override
	public String getLastIdPart()
	{
		final int liLastPartPos = cSId.lastIndexOf('/');
		return liLastPartPos == -1 ? cSId : cSId.substring(liLastPartPos + 1);
	}

	@Override
	public String getParentPart()
	{
		final int liLastPartPos = cSId.lastIndexOf('/');
		return liLastPartPos == -1 ? "" : cSId.substring(0, liLastPartPos);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Also compares ids, so only identifiers for the same temporary data share a connector.
	 */
	@Override
	public boolean isSameConnector(final IIdentifier poId)
	{
		return (poId.getDAOType().equals(getDAOType())) && (poId.getId().equals(getId()));
	}

	@Override
	public String toURI()
	{
		return "internal:" + cSId;
	}

	/**
	 * Only the id is parcelled; DAO type, prefix, filter and fragment are constants.
	 */
	@Override
	public void writeToParcel(final Parcel poDest, final int piFlags)
	{
		poDest.writeString(cSId);
	}

	@Override
	public void addDynamicFilter(final IDynamicIdentifierFilter poFilter)
	{
		// Dynamic Filters not implemented for internal identifiers.
	}

	@Override
	public void resetCache()
	{
		// Dynamic Filters not implemented for internal identifiers.
	}
}
