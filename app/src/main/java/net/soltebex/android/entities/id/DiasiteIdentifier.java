/*
 * Parses a Diasite URL into the inherited identifier fields. The text after '#' becomes the
 * fragment, and the query after '?' is split into static parameters and dynamic filters. The path
 * is then searched from its end for a "/mobileroots" segment. Each dynamic filter is taken from
 * the application registry, bound to its parameter name and to this identifier, and passed to
 * addDynamicFilter. Restoring from a Parcel goes through the inherited Parcel constructor.
 */
package net.soltebex.android.entities.id;

import android.os.Parcel;
import android.os.Parcelable;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.Log;

/**
 * Implementation of {@link IIdentifier} for Diasite URLs.
 * Filter parameters whose value holds a %Type% pattern are turned into dynamic filters; the id starts at the
 * "mobileroots" path element.
 */
public class DiasiteIdentifier extends Identifier
{
	private static final long serialVersionUID = 0L;
	public static final Parcelable.Creator<DiasiteIdentifier> CREATOR = new Parcelable.Creator<DiasiteIdentifier>()
	{
		@Override
		public DiasiteIdentifier createFromParcel(final Parcel poParcel)
		{
			return new DiasiteIdentifier(poParcel);
		}

		@Override
		public DiasiteIdentifier[] newArray(final int piSize)
		{
			return new DiasiteIdentifier[piSize];
		}
	};

	public DiasiteIdentifier()
	{
		super();
	}

	protected DiasiteIdentifier(final Parcel poParcel)
	{
		super(poParcel);
	}

	@Override
	public void init(final String pSDAOType, final String pSURL)
	{
		cSDAOType = pSDAOType;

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
			final String lSFilter = lSURL.substring(liPos + 1);
			lSURL = lSURL.substring(0, liPos);

			StringBuilder lSStaticFilter = null;
			final String[] laSParams = lSFilter.split("&");
			// Example: "a=1&b=%Date%&c=2" gives a dynamic filter for b with type "%Date%" and the
			// static filter "a=1&c=2". When no parameter is dynamic, the query is kept unchanged.
			params:
			for (int i = 0; i < laSParams.length; i++)
			{
				final int liEqualsPos = laSParams[i].indexOf('=');
				// Parameters without '=' are skipped here only while no dynamic filter exists; the
				// copy loop below still takes them in if one appears later.
				if (liEqualsPos == -1 && lSStaticFilter == null)
				{
					continue;
				}
				int liNextPercentPos = liEqualsPos + 1;
				while (liEqualsPos != -1)
				{
					final int liPercentPos = laSParams[i].indexOf('%', liNextPercentPos);
					if (liPercentPos == -1)
					{
						break; // Ignore : there is no paired %.
					}
					final int liPos2 = laSParams[i].indexOf('%', liPercentPos + 1);
					if (liPos2 == -1)
					{
						break; // Ignore : there is no paired %.
					}
					// A "%%" pair holds no type name, so the scan moves past it and looks for a
					// further pattern in the same value.
					if (liPercentPos + 1 == liPos2)
					{
						liNextPercentPos = liPos2 + 1; // Ignore : there is a %% instead of a %
						continue;
					}
					final String lSFilterType = laSParams[i].substring(liPercentPos, liPos2 + 1);
					final IDynamicIdentifierFilter loFilter
					   = DiaappApplication.getRegistry().getDynamicFilter(lSFilterType);
					if (loFilter == null)
					{
						Log.e("DiaAppLib", "Unknown filter type : § - ignoring", lSFilterType);
						// Goes on to the next parameter without appending this one to a static
						// filter already being built.
						continue params;
					}
					loFilter.setParamName(laSParams[i].substring(0, liEqualsPos));
					loFilter.setIdentifier(this);
					addDynamicFilter(loFilter);
					if (lSStaticFilter == null)
					{
						// The static filter keeps the parameters preceding the first dynamic one.
						lSStaticFilter = new StringBuilder();
						for (int j = 0; j < i; j++)
						{
							if (j > 0)
							{
								lSStaticFilter.append('&');
							}
							lSStaticFilter.append(laSParams[j]);
						}
					}
					continue params;
				}
				if (lSStaticFilter != null)
				{
					if (lSStaticFilter.length() > 0)
					{
						lSStaticFilter.append('&');
					}
					lSStaticFilter.append(laSParams[i]);
				}
			}
			if (lSStaticFilter == null)
			{
				cSFilter = lSFilter;
			}
			else
			{
				cSFilter = lSStaticFilter.toString();
			}
		}

		liPos = lSURL.length();
		int liOldPos = -1;
		while (true)
		{
			liOldPos = liPos;
			liPos = lSURL.lastIndexOf('/', liPos - 1);
			if (liPos == -1)
			{
				break;
			}
			final String lSSubElement = lSURL.substring(liPos, liOldPos);
			if ("/mobileroots".equals(lSSubElement))
			{
				cSConnectorPrefix = lSURL.substring(0, liPos);
				cSId = lSURL.substring(liPos + 1);
				break;
			}
		}
	}
}
