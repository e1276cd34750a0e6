/*
 * Adds nothing to the Diasite parsing; its own CREATOR makes a parcelled instance come back as
 * this subclass rather than as its parent.
 */
package net.soltebex.android.entities.id;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mocked variant of {@link DiasiteIdentifier}.
 */
public class DiasiteMockedIdentifier extends DiasiteIdentifier
{
	private static final long serialVersionUID = 0L;
	/**
	 * Parcel reading looks up CREATOR on the runtime class, so the inherited one would not serve
	 * here.
	 */
	public static final Parcelable.Creator<DiasiteMockedIdentifier> CREATOR = new Parcelable.Creator<DiasiteMockedIdentifier>()
	{
		@Override
		public DiasiteMockedIdentifier createFromParcel(final Parcel poParcel)
		{
			return new DiasiteMockedIdentifier(poParcel);
		}

		@Override
		public DiasiteMockedIdentifier[] newArray(final int piSize)
		{
			return new DiasiteMockedIdentifier[piSize];
		}
	};

	public DiasiteMockedIdentifier()
	{
		super();
	}

	DiasiteMockedIdentifier(final Parcel poParcel)
	{
		super(poParcel);
	}

}
