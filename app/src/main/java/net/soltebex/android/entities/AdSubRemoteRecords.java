/*
 * Holds a list of AdSubRemoteRecord items together with list-wide string conditions, an ad
 * implementation id, an ad layout id and a shown flag. The IRemoteStructs layout accessors map
 * onto the two ids: the items layout id is the implementation id, and the layout id is the ad
 * layout id. The field-value methods do nothing, so values live only in the contained records.
 * Parcelling writes and reads the two ids, the record list, the conditions and the flag in that
 * order.
 */
package net.soltebex.android.entities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// ================================================================
public class AdSubRemoteRecords
	implements IRemoteStructs, Parcelable
{
	/**
	 * Created in both constructors and never reassigned, so it is never null; records keep their
	 * insertion order.
	 */
	protected final List<AdSubRemoteRecord> coRecords;
	/**
	 * Null until putCondition is first called; getCondition and conditionsIterator both handle the
	 * null case.
	 */
	protected Bundle coConditions;
	protected String cSAdImplId;
	protected String cSAdLayoutId;
	/**
	 * A one-way flag: only setHasBeenShownOnce sets it, nothing clears it, and it travels through
	 * parcelling as a single byte.
	 */
	private boolean cbHasBeenShown;


	/**
	 * Constructor
	 */
	public AdSubRemoteRecords()
	{
		super();

		this.coRecords = new ArrayList<AdSubRemoteRecord>();
	}

	/**
	 * Parcel constructor
	 */
	protected AdSubRemoteRecords( Parcel poParcel )
	{
		super();

		this.cSAdImplId = poParcel.readString();
		this.cSAdLayoutId = poParcel.readString();
		this.coRecords = new ArrayList<AdSubRemoteRecord>();
		// Needs AdSubRemoteRecord's class loader so that each record can be recreated through its
		// CREATOR.
		poParcel.readList( this.coRecords, AdSubRemoteRecord.class.getClassLoader() );
		this.coConditions = poParcel.readBundle();
		// Byte 1 means shown, matching writeToParcel; any other value reads as not shown.
		this.cbHasBeenShown = ( poParcel.readByte() == 1 );
	}

	public boolean hasBeenShownOnce()
	{
		return this.cbHasBeenShown;
	}

	public void setHasBeenShownOnce()
	{
		this.cbHasBeenShown = true;
	}

	// ----------------------------------------------------------------
	@Override
	public int describeContents()
	{
		return( 0 );
	}

	@Override
	public void writeToParcel( Parcel poDest, int piFlags )
	{
		poDest.writeString( this.cSAdImplId );
		poDest.writeString( this.cSAdLayoutId );
		poDest.writeList( this.coRecords );
		poDest.writeBundle( this.coConditions );
		poDest.writeByte( (byte) ( this.cbHasBeenShown ? 1 : 0 ) );
	}

	public static final Parcelable.Creator<AdSubRemoteRecords> CREATOR = new Parcelable.Creator<AdSubRemoteRecords>() {
		@Override
		public AdSubRemoteRecords createFromParcel( Parcel poParcel )
		{
			return( new AdSubRemoteRecords( poParcel ) );
		}

		@Override
		public AdSubRemoteRecords[] newArray( int piSize )
		{
			return( new AdSubRemoteRecords[piSize] );
		}
	};

	// ================================================================
	@Override
	public String getItemsLayoutId()
	{
		// The items layout is the ad implementation id, so setItemsLayoutId and setAdImplId change
		// the same field.
		return( this.getAdImplId() );
	}

	@Override
	public String getLayoutId()
	{
		return( this.getAdLayoutId() );
	}

	@Override
	public void setItemsLayoutId( String poSLayoutId )
	{
		this.setAdImplId( poSLayoutId );
	}

	@Override
	public void setLayoutId( String poSLayoutId )
	{
		this.setAdLayoutId( poSLayoutId );
	}

	// ----------------------------------------------------------------
	public String getAdImplId()
	{
		return( this.cSAdImplId );
	}

	public void setAdImplId( String poSImplId )
	{
		this.cSAdImplId = poSImplId;
	}

	public String getAdLayoutId()
	{
		return( this.cSAdLayoutId );
	}

	public void setAdLayoutId( String poSLayoutId )
	{
		this.cSAdLayoutId = poSLayoutId;
	}

	// ----------------------------------------------------------------
	@Override
	public boolean hasFieldValue( String poSFieldName )
	{
		// Always false, because this container keeps no field values of its own.
		return( false );
	}

	@Override
	public String getFieldValue( String poSFieldName )
	{
		return( null );
	}

	@Override
	public EFieldType getFieldType( String poSFieldName )
	{
		// Returns null, not CUSTOM as AdSubRemoteRecord does, so callers must handle null here.
		return( null );
	}

	// ----------------------------------------------------------------
	@Override
	public void setFieldType( String poSFieldName, EFieldType poEType )
	{
		// Nop
	}

	/**
	 * Values put here are dropped; they have to be written to a contained record instead.
	 */
	@Override
	public void putFieldValue( String poSFieldName, String poSValue )
	{
		// Nop
	}

	@Override
	public void putFieldValue( String poSFieldName, String poSValue, EFieldType poEType )
	{
		// Nop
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
	public void addRecord( AdSubRemoteRecord poRecord )
	{
		this.coRecords.add( poRecord );
	}

	// ----------------------------------------------------------------
	public AdSubRemoteRecord getRecord( int piIndex )
	{
		// Throws IndexOutOfBoundsException for an index outside 0..size()-1.
		return( this.coRecords.get( piIndex ) );
	}

	// ----------------------------------------------------------------
	public int size()
	{
		return( this.coRecords.size() );
	}

	// ================================================================
	public Iterator<String> conditionsIterator()
	{
		return( this.coConditions == null ? Collections.<String>emptyList().iterator() : this.coConditions.keySet().iterator() );
	}
}
// ================================================================
