/*
 * Extends RemoteRecord with what a form field needs. It keeps a per-record map from global ids to
 * view ids, and dispatches commit and cancel to the form editor registered for the record's
 * "valuetype" field. It also keeps a lazily parsed map of allowed values, read from the
 * "availablevalues" field. The editor is looked up in the application registry on every call, so
 * the record holds no editor reference. Both extra maps are parcelled after RemoteRecord's own
 * state, each as a count followed by key/value pairs, and the parcel constructor reads them back
 * in that order.
 */
package net.soltebex.android.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.soltebex.android.R;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.form.FormException;
import net.soltebex.android.form.IFormItem;
import net.soltebex.android.util.Log;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

// ================================================================
public class FormRemoteRecord extends RemoteRecord
{
	/**
	 * Keys read from the record's own values: FormRemoteRecords indexes records by the field name,
	 * and the value type selects the form editor.
	 */
	public static final String RECORDFIELD_FIELD_NAME = "fieldname";
	public static final String RECORDFIELD_LABEL = "label";
	public static final String RECORDFIELD_VALUE_TYPE = "valuetype";
	public static final String RECORDFIELD_TIP = "tip";

	private SparseIntArray coViewsId;  // View id to use, keyed by global id
	/**
	 * Null until getAvailableValues parses it or a parcel supplies it; keeps the order in which
	 * the JSON keys were iterated.
	 */
	private LinkedHashMap<String, String> coAvailableValues;


	/**
	 * Constructor
	 */
	public FormRemoteRecord()
	{
		super();
	}

	/**
	 * Constructor (using an ID)
	 */
	public FormRemoteRecord( IIdentifier poId )
	{
		super( poId );
	}

	// ================================================================
	/**
	 * Parcel constructor
	 */
	protected FormRemoteRecord( Parcel poParcel )
	{
		super( poParcel );

		// Count of view-id pairs; zero leaves coViewsId null, matching a record that never had a
		// view id set.
		int liCount = poParcel.readInt();

		if ( liCount > 0 )
		{
			this.coViewsId = new SparseIntArray( liCount );

			// Entered only when liCount > 0, so the loop runs exactly liCount times; for example,
			// 3 reads three pairs.
			do
			{
				// Java evaluates arguments left to right, so the first int read is the global id
				// and the second is the view id, the order writeToParcel uses.
				this.coViewsId.put( poParcel.readInt(), poParcel.readInt() );
			}
			while ( --liCount > 0 );
		}

		liCount = poParcel.readInt();

		if ( liCount > 0 )
		{
			// Pairs come back in the order they were written, so the available values keep their
			// order across parcelling.
			this.coAvailableValues = new LinkedHashMap<String, String>( liCount );

			do
			{
				this.coAvailableValues.put( poParcel.readString(), poParcel.readString() );
			}
			while ( --liCount > 0 );
		}
	}

	// ================================================================
	public void setViewId( int poIGlobalId, int poIRes )
	{
		if ( this.coViewsId == null )
			this.coViewsId = new SparseIntArray( 4 );

		this.coViewsId.put( poIGlobalId, poIRes );
	}

	public int getViewId( int poIGlobalId )
	{
		// Returns -1 only when no view id was ever stored; once the map exists, an unknown global
		// id gives SparseIntArray's default of 0.
		return( this.coViewsId == null ? -1 : this.coViewsId.get( poIGlobalId ) );
	}

	// ================================================================
	public void commit( View poView, Map<String, Object> poCommitedValues )
		throws FormException
	{
		String lSEditorType = this.getFieldValue( FormRemoteRecord.RECORDFIELD_VALUE_TYPE );
		IFormItem loFormItem = DiaappApplication.getRegistry().getFormItem( lSEditorType );

		if ( loFormItem == null )
		{
			Log.e( "DiaAppLib", "Missing form editor " + lSEditorType + " - ignoring" );

			// Unlike cancel, a missing editor aborts with an internal-error FormException, which
			// also stops FormRemoteRecords.commit.
			throw new FormException( null, R.string.error_internal );
		}
		else
			loFormItem.commit( poView, poCommitedValues, this );
	}

	public void cancel()
	{
		String lSEditorType = this.getFieldValue( FormRemoteRecord.RECORDFIELD_VALUE_TYPE );
		IFormItem loFormItem = DiaappApplication.getRegistry().getFormItem( lSEditorType );

		if ( loFormItem == null )
			Log.e( "DiaAppLib", "Missing form editor " + lSEditorType + " - ignoring" );
		else
			loFormItem.cancel( this );
	}

	// ================================================================
	public Map<String, String> getAvailableValues()
	{
		if ( this.coAvailableValues == null )
		{
			// An absent field means there is no value list: null is returned and nothing is
			// cached, so later calls check again.
			String lSValues = this.getFieldValue( "availablevalues" );

			if ( lSValues == null )
				return( null );

			try
			{
				// Parses, for example, {"s":"Small","l":"Large"} into s→Small, then l→Large.
				JSONObject loObject = new JSONObject( lSValues );
				ArrayList<String> loKeys = new ArrayList<String>();
				Iterator<String> loIt;
				String lSKey;
				int liCount;

				loIt = loObject.keys();

				while ( loIt.hasNext() )
				{
					lSKey = loIt.next();
					loKeys.add( lSKey );
				}

				// Assigned before the values are read, so entries read before a failure stay
				// cached. Malformed JSON text instead leaves the map null, and the next call
				// parses again.
				this.coAvailableValues = new LinkedHashMap<String, String>();

				liCount = loKeys.size();

				for ( int i = 0; i < liCount; i++ )
				{
					lSKey = loKeys.get( i );

					this.coAvailableValues.put( lSKey, loObject.getString( lSKey ) );
				}
			}
			catch ( JSONException e )
			{
				Log.e( "DiaAppLib", "Invalid content for availablevalues of record " + this.getId().toURI() );
			}
		}

		// Once built, the cached map is returned as is; later changes to the "availablevalues"
		// field do not reach it.
		return( this.coAvailableValues );
	}

	// ================================================================
	@Override
	public void writeToParcel( Parcel poDest, int piFlags )
	{
		super.writeToParcel( poDest, piFlags );

		if ( this.coViewsId == null )
		{
			poDest.writeInt( 0 );
		}
		else
		{
			int liCount = this.coViewsId.size();

			poDest.writeInt( liCount );

			int liGlobalId;

			if ( liCount > 0 )
			{
				do
				{
					// Walks from the last index down. The order does not matter, because
					// SparseIntArray sorts keys when they are read back.
					liGlobalId = this.coViewsId.keyAt( --liCount );

					poDest.writeInt( liGlobalId );
					poDest.writeInt( this.coViewsId.get( liGlobalId ) );
				}
				while ( liCount > 0 );
			}
		}

		if ( this.coAvailableValues == null )
		{
			poDest.writeInt( 0 );
		}
		else
		{
			int liCount = this.coAvailableValues.size();

			poDest.writeInt( liCount );

			if ( liCount > 0 )
			{
				Map.Entry<String, String> loEntry;

				for ( Iterator<Map.Entry<String, String>> loIt = this.coAvailableValues.entrySet().iterator(); loIt.hasNext(); )
				{
					loEntry = loIt.next();

					poDest.writeString( loEntry.getKey() );
					poDest.writeString( loEntry.getValue() );
				}
			}
		}
	}

	public static final Parcelable.Creator<FormRemoteRecord> CREATOR = new Parcelable.Creator<FormRemoteRecord>() {
		@Override
		public FormRemoteRecord createFromParcel( Parcel poParcel )
		{
			return( new FormRemoteRecord( poParcel ) );
		}

		@Override
		public FormRemoteRecord[] newArray( int piSize )
		{
			return( new FormRemoteRecord[piSize] );
		}
	};
}
// ================================================================
