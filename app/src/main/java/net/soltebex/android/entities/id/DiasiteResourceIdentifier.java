package net.soltebex.android.entities.id;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implementation of {@link IIdentifier} for Diasite resources.
 * The DAO type is given with a "-resource" suffix, and the connector prefix is the scheme and host part of the URL.
 */
public class DiasiteResourceIdentifier extends Identifier
{
	private static final long serialVersionUID = 0L;
	public static final Parcelable.Creator<DiasiteResourceIdentifier> CREATOR = new Parcelable.Creator<DiasiteResourceIdentifier>()
	{
		@Override
		public DiasiteResourceIdentifier createFromParcel(final Parcel poParcel)
		{
			return new DiasiteResourceIdentifier(poParcel);
		}

		@Override
		public DiasiteResourceIdentifier[] newArray(final int piSize)
		{
			return new DiasiteResourceIdentifier[piSize];
		}
	};

	public DiasiteResourceIdentifier()
	{
		super();
	}

	protected DiasiteResourceIdentifier(final Parcel poParcel)
	{
		super(poParcel);
	}

	@Override
	public void init(final String pSDAOType, final String pSURL)
	{
		// Strip the "-resource" suffix.
		cSDAOType = pSDAOType.substring(0, pSDAOType.length() - 9);

		String lSURL = pSURL;
		int liPos = lSURL.indexOf('#');
		if (liPos != -1)
		{
			cSFragment = lSURL.substring(liPos + 1);
			lSURL = lSURL.substring(0, liPos);
		}

		liPos = lSURL.indexOf('?');
		if (liPos != -1)
		{
			cSFilter = lSURL.substring(liPos + 1);
			lSURL = lSURL.substring(0, liPos);
		}

		liPos = lSURL.indexOf("://");
		if (liPos == -1)
		{
			cSConnectorPrefix = "";
			cSId = lSURL;
		}
		else
		{
			int liPos2 = lSURL.indexOf('/', liPos + 3);
			if (liPos2 == -1)
			{
				cSConnectorPrefix = "";
				cSId = lSURL;
			}
			else
			{
				cSConnectorPrefix = lSURL.substring(0, liPos2);
				cSId = lSURL.substring(liPos2 + 1);
			}
		}
	}
}
