/*
 * Lists the kinds of value a record field can hold and turns raw stored strings into display text.
 * convertToString reformats GEOCOORD JSON, the three date and time kinds and BOOLEAN, and passes
 * every other kind through unchanged. convertToBool accepts only BOOLEAN. Constants are parcelled
 * by name, so reordering them keeps parcels readable, but renaming one makes valueOf fail on old
 * data.
 */
package net.soltebex.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.soltebex.android.util.DegMinSec;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

// ================================================================
/**
 * Type of a field value, with conversions of raw values for display.
 */
public enum EFieldType
	implements Parcelable
{
	// ----------------------------------------------------------------
	TEXT,
	MULTITEXT,
	HTML,
	GEOCOORD,
	DATE,
	TIME,
	DATETIME,
	PHONE,
	RATE,
	INT,
	REAL_NUMBER,
	BOOLEAN,
	URL,
	EMAIL,
	IMAGE,
	VIDEO,
	BINARY_FILE,
	OBJECT,
	CUSTOM;

	// ----------------------------------------------------------------
	private static final DateFormat FORMAT_PARSE = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	/**
	 * These output formats take the default locale when the class loads, so the same stored value
	 * displays differently depending on the device language.
	 */
	private static final DateFormat FORMAT_DATE = DateFormat.getDateInstance( DateFormat.LONG );
	private static final DateFormat FORMAT_DATETIME = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.MEDIUM );
	private static final DateFormat FORMAT_TIME = DateFormat.getTimeInstance( DateFormat.MEDIUM );


	public String convertToString( String poSValue )
	{
		String lSValue = poSValue;

		switch ( this )
		{
			case GEOCOORD:
			{
				try
				{
					// Expects a JSON object with numeric "lat" and "lon" members; a missing member
					// or malformed text yields "n/a".
					JSONObject loLocationObject = new JSONObject( poSValue );

					lSValue = DegMinSec.toDMSLatitude( loLocationObject.getDouble( "lat" ), 1 ) + " " + DegMinSec.toDMSLongitude( loLocationObject.getDouble( "lon" ), 1 );
				}
				catch ( JSONException e )
				{
					lSValue = "n/a";
				}

				break;
			}

			case DATE:
			{
				// If the value does not match the parse pattern, the raw string is returned
				// unchanged.
				try
				{
					// SimpleDateFormat keeps mutable state, so parsing and formatting run under a
					// lock on FORMAT_PARSE, and all three date cases take that same lock.
					synchronized ( FORMAT_PARSE )
					{
						lSValue = FORMAT_DATE.format( FORMAT_PARSE.parse( poSValue ) );
					}
				}
				catch ( ParseException e )
				{
					// NOP
				}

				break;
			}

			case TIME:
			{
				try
				{
					synchronized ( FORMAT_PARSE )
					{
						lSValue = FORMAT_TIME.format( FORMAT_PARSE.parse( poSValue ) );
					}
				}
				catch ( ParseException e )
				{
					// NOP
				}

				break;
			}

			case DATETIME:
			{
				try
				{
					synchronized ( FORMAT_PARSE )
					{
						lSValue = FORMAT_DATETIME.format( FORMAT_PARSE.parse( poSValue ) );
					}
				}
				catch ( ParseException e )
				{
					// NOP
				}

				break;
			}

			case BOOLEAN:
			{
				// A case-insensitive "true" or exactly "1" maps to "true"; any other text, such as
				// "yes", maps to "false". A null value throws NullPointerException.
				lSValue = ( poSValue.equalsIgnoreCase( "true" ) || poSValue.equals( "1" ) ) ? "true" : "false";

				break;
			}

			default:
			{
				break;
			}
		}

		return( lSValue );
	}


	public boolean convertToBool( String poSValue )
	{
		// Calling this on any constant other than BOOLEAN throws IllegalStateException.
		if ( this != BOOLEAN )
			throw new IllegalStateException();

		return( poSValue.equalsIgnoreCase( "true" ) || poSValue.equals( "1" ) );
	}

	// ----------------------------------------------------------------
	@Override
	public int describeContents()
	{
		return( 0 );
	}

	@Override
	public void writeToParcel( Parcel poDestination, int piFlags )
	{
		poDestination.writeString( this.name() );
	}

	public static final Parcelable.Creator<EFieldType> CREATOR = new Parcelable.Creator<EFieldType>() {
		@Override
		public EFieldType createFromParcel( Parcel poParcel )
		{
			// Restores the constant by name; an unknown name makes valueOf throw
			// IllegalArgumentException.
			return( EFieldType.valueOf( poParcel.readString() ) );
		}

		@Override
		public EFieldType[] newArray( int piSize )
		{
			return( new EFieldType[piSize] );
		}
	};
}
