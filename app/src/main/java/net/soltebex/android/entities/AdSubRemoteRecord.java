/*
 * Holds one ad's data in two Bundles: string field values and string conditions. A field's
 * EFieldType is stored beside its value, under the field name plus "|type". Writers go through
 * putFieldValue, which moves the field "orientation" into the conditions, and through
 * setFieldType. Readers use getFieldValue, getFieldType (CUSTOM when no type is stored) and
 * getCondition, and iterator lists the field names while ValuesFilterIterator hides the type
 * entries. Both Bundles stay null until the first write, so every reader checks for null, and the
 * Parcelable methods carry both Bundles in a fixed order.
 */
package net.soltebex.android.entities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

// ================================================================
/**
 * A remote record from an ad provider - i.e. the data of one Ad.
 */
public class AdSubRemoteRecord implements IRemoteStruct, Parcelable
{
	/**
	 * Maps each field name to its string value, and the name plus "|type" to an EFieldType
	 * Parcelable. For example, after putFieldValue("title", "Sale", TEXT) it holds "title"→"Sale"
	 * and "title|type"→TEXT.
	 */
	protected Bundle coFieldValues;
	/**
	 * Maps condition names to string values, including "orientation"; null until putCondition is
	 * first called.
	 */
	protected Bundle coConditions;


	/**
	 * Constructor
	 */
	public AdSubRemoteRecord()
	{
		super();
	}

	/**
	 * Parcel constructor
	 */
	protected AdSubRemoteRecord( Parcel poParcel )
	{
		super();

		// Reads in the same order writeToParcel writes. The field Bundle gets this class's loader
		// because it can hold EFieldType Parcelables, while the conditions hold only strings.
		this.coFieldValues = poParcel.readBundle( AdSubRemoteRecord.class.getClassLoader() );
		this.coConditions = poParcel.readBundle();
	}

	// ----------------------------------------------------------------
	@Override
	public int describeContents()
	{
		return( 0 );
	}

	/**
	 * Writes the field values, then the conditions. A null Bundle is written as null and read back
	 * as null, so lazily created state survives the round trip.
	 */
	@Override
	public void writeToParcel( Parcel poDest, int piFlags )
	{
		poDest.writeBundle( this.coFieldValues );
		poDest.writeBundle( this.coConditions );
	}

	public static final Parcelable.Creator<AdSubRemoteRecord> CREATOR = new Parcelable.Creator<AdSubRemoteRecord>() {
		@Override
		public AdSubRemoteRecord createFromParcel( Parcel poParcel )
		{
			return( new AdSubRemoteRecord( poParcel ) );
		}

		@Override
		public AdSubRemoteRecord[] newArray( int piSize )
		{
			return( new AdSubRemoteRecord[piSize] );
		}
	};

	// ================================================================
	@Override
	public String getLayoutId()
	{
		return( null );  // No such concept local to inside the structure itself
	}

	@Override
	public void setLayoutId( String poSLayoutId )
	{
		// Nop
	}

	// ----------------------------------------------------------------
	@Override
	public boolean hasFieldValue( String poSFieldName )
	{
		// A field whose stored value is null counts as absent, and type entries are not consulted.
		return( ( this.coFieldValues != null ) && ( this.coFieldValues.getString( poSFieldName ) != null ) );
	}

	@Override
	public String getFieldValue( String poSFieldName )
	{
		return( ( this.coFieldValues == null ) ? null : this.coFieldValues.getString( poSFieldName ) );
	}

	@Override
	public EFieldType getFieldType( String poSFieldName )
	{
		EFieldType loType;

		// The type has its own key, so a field can have a type without a value, or a value without
		// a type.
		loType = ( this.coFieldValues == null ) ? null : this.coFieldValues.getParcelable( poSFieldName + "|type" );

		// An absent type, or no Bundle at all, reads as CUSTOM, never as null.
		return( ( loType == null ) ? EFieldType.CUSTOM : loType );
	}

	// ----------------------------------------------------------------
	@Override
	public void setFieldType( String poSFieldName, EFieldType poEType )
	{
		if ( this.coFieldValues == null )
			this.coFieldValues = new Bundle();

		if ( poEType == null )
		{
			// A null type clears the stored type, so getFieldType falls back to CUSTOM.
			this.coFieldValues.remove( poSFieldName + "|type" );
		}
		else
			this.coFieldValues.putParcelable( poSFieldName + "|type", poEType );
	}

	@Override
	public void putFieldValue( String poSFieldName, String poSValue )
	{
		// No type is passed here, so any type stored earlier for this field is kept.
		this.putFieldValue( poSFieldName, poSValue, null );
	}

	@Override
	public void putFieldValue( String poSFieldName, String poSValue, EFieldType poEType )
	{
		// The orientation is stored as a condition, not as a field value
		if ( "orientation".equals( poSFieldName ) )
		{
			this.putCondition( poSFieldName, poSValue );
		}
		else
		{
			if ( this.coFieldValues == null )
				this.coFieldValues = new Bundle();

			// Writes the value even when it is null, so putting null makes hasFieldValue return
			// false for this name.
			this.coFieldValues.putString( poSFieldName, poSValue );

			// Only a non-null type is stored; a null one leaves the earlier type in place, unlike
			// setFieldType(name, null), which removes it.
			if ( poEType != null )
				this.coFieldValues.putParcelable( poSFieldName + "|type", poEType );
		}
	}

	// ================================================================
	public void putCondition( String poSName, String poSValue )
	{
		if ( this.coConditions == null )
			this.coConditions = new Bundle();

		this.coConditions.putString( poSName, poSValue );
	}

	public String getCondition( String poSName )
	{
		return( ( this.coConditions == null ) ? null : this.coConditions.getString( poSName ) );
	}

	// ================================================================
	public Iterator<String> conditionsIterator()
	{
		return( this.coConditions == null ? Collections.<String>emptyList().iterator() : this.coConditions.keySet().iterator() );
	}

	// ================================================================
	public Iterator<String> iterator()
	{
		// Wraps the key iterator so callers see field names only. For example, keys {"title",
		// "title|type", "url"} yield "title" and "url", in Bundle key order.
		return( this.coFieldValues == null ? Collections.<String>emptyList().iterator() : new ValuesFilterIterator( this.coFieldValues.keySet().iterator() ) );
	}

	// ================================================================
	/**
	 * Iterates over the field names, skipping the "|type" entries.
	 */
	private class ValuesFilterIterator
		implements Iterator<String>
	{
		// ------------------------------------------------
		private final Iterator<String> coKeysIterator;
		/**
		 * Holds the next name to return as a look-ahead, or null once the keys are exhausted.
		 */
		private String cSNext;

		// ------------------------------------------------
		ValuesFilterIterator( Iterator<String> poKeysIterator )
		{
			this.coKeysIterator = poKeysIterator;

			// Primes the look-ahead so that hasNext is correct before the first call to next.
			this.extractNext();
		}

		// ------------------------------------------------
		private void extractNext()
		{
			String lISearchedKey;

			while ( this.coKeysIterator.hasNext() )
			{
				lISearchedKey = this.coKeysIterator.next();

				// Skips any key ending in "|type", including a field whose own name ends that way.
				if ( !lISearchedKey.endsWith( "|type" ) )
				{
					this.cSNext = lISearchedKey;
					return;
				}
			}

			this.cSNext = null;
		}

		// ------------------------------------------------
		@Override
		public boolean hasNext()
		{
			return( this.cSNext != null );
		}

		@Override
		public String next()
		{
			if ( this.cSNext == null )
				throw new NoSuchElementException();

			String lSNext = this.cSNext;

			// Advances before returning, so the buffer always holds the following name.
			this.extractNext();

			return( lSNext );
		}

		@Override
		public void remove()
		{
			// The look-ahead has already moved the underlying iterator past the returned key, so
			// removing through that iterator would hit a different entry.
			throw new UnsupportedOperationException();
		}
	}
}
// ================================================================
