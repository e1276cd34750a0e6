/*
 * Collects the FormRemoteRecord fields of one form and indexes them by their "fieldname" value.
 * The index is a Bundle that maps each name to the record's position in the list. addRecord keeps
 * the index and the list in step, getFormField uses the index for lookup, and commit hands the
 * view and the shared value map to every field. The index is parcelled after the state
 * RemoteRecords writes.
 */
package net.soltebex.android.entities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.Map;

import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.form.FormException;

// ================================================================
public class FormRemoteRecords
	extends RemoteRecords<FormRemoteRecord>
{
	/**
	 * Maps field names to list indexes and is filled by addRecord; a repeated name points at the
	 * most recent record with that name.
	 */
	private final Bundle coFieldsMapping;


	/**
	 * Constructor
	 */
	public FormRemoteRecords()
	{
		super();

		this.coFieldsMapping = new Bundle();
	}

	/**
	 * Constructor (using an ID)
	 */
	public FormRemoteRecords( IIdentifier poId )
	{
		super( poId );

		this.coFieldsMapping = new Bundle();
	}

	// ================================================================
	/**
	 * Parcel constructor
	 */
	protected FormRemoteRecords( Parcel poParcel )
	{
		super( poParcel );

		this.coFieldsMapping = poParcel.readBundle();
	}

	// ================================================================
	public FormRemoteRecord getFormField( String poSName )
	{
		// containsKey is checked first because getInt returns 0 for an absent name, which would
		// otherwise return the first record.
		Integer loPosition = this.coFieldsMapping.containsKey( poSName ) ? Integer.valueOf( this.coFieldsMapping.getInt( poSName ) ) : null;

		return( loPosition == null ? null : this.coRecords.get( loPosition.intValue() ) );
	}

	// ================================================================
	@Override
	public void addRecord( FormRemoteRecord poRecord )
	{
		// The field name maps to the position the record takes.
		this.coFieldsMapping.putInt( poRecord.getFieldValue( FormRemoteRecord.RECORDFIELD_FIELD_NAME ), this.coRecords.size() );
		// The mapping is stored before the add, so the index equals the old size: on an empty
		// form, "email" maps to 0, then "name" maps to 1.
		this.coRecords.add( poRecord );
	}

	// ================================================================
	public void commit( View poView, Map<String, Object> poCommitedValues )
		throws FormException
	{
		int liIndex = this.coRecords.size();

		// Commits from the last record to the first; the first FormException stops the loop and
		// leaves the lower-indexed records uncommitted.
		while ( --liIndex >= 0 )
		{
			this.coRecords.get( liIndex ).commit( poView, poCommitedValues );
		}
	}

	// ================================================================
	@Override
	public void writeToParcel( Parcel poDest, int piFlags )
	{
		super.writeToParcel( poDest, piFlags );

		poDest.writeBundle( this.coFieldsMapping );
	}

	public static final Parcelable.Creator<FormRemoteRecords> CREATOR = new Parcelable.Creator<FormRemoteRecords>() {
		@Override
		public FormRemoteRecords createFromParcel( Parcel poParcel )
		{
			return( new FormRemoteRecords( poParcel ) );
		}

		@Override
		public FormRemoteRecords[] newArray( int piSize )
		{
			return( new FormRemoteRecords[piSize] );
		}
	};
}
// ================================================================
