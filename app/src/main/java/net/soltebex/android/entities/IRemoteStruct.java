/*
 * Contract for a node that holds named string field values, each with an optional EFieldType, plus
 * a layout id. AdSubRemoteRecord implements it over a Bundle, while AdSubRemoteRecords implements
 * the field methods as empty operations.
 */
package net.soltebex.android.entities;

// ================================================================
/**
 * A remote node, i.e. a set of field values with a layout.
 */
public interface IRemoteStruct
{
	public String getLayoutId();

	public void setLayoutId( String poSLayoutId );

	// ----------------------------------------------------------------
	public boolean hasFieldValue( String poSFieldName );

	public String getFieldValue( String poSFieldName );

	public EFieldType getFieldType( String poSFieldName );

	// ----------------------------------------------------------------
	public void setFieldType( String poSFieldName, EFieldType poEType );

	public void putFieldValue( String poSFieldName, String poSValue );

	/**
	 * Stores a value together with its type in one call; the two-argument form passes no type.
	 */
	public void putFieldValue( String poSFieldName, String poSValue, EFieldType poEType );
}
// ================================================================
