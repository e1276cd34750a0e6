/*
 * Immutable pair of an id and a label. toString returns the label, so code that renders items
 * through toString, such as an Android ArrayAdapter, shows the label, while callers read the id
 * through getId.
 */
package net.soltebex.android.entities;

// ================================================================
public class ListItemRecord
{
	private final String cSId;
	private final String cSLabel;

	// ================================================================
	public ListItemRecord( String poSId, String poSLabel )
	{
		super();

		this.cSId = poSId;
		this.cSLabel = poSLabel;
	}

	// ================================================================
	public String getId()
	{
		return( this.cSId );
	}

	// ================================================================
	@Override
	public String toString()
	{
		return( this.cSLabel );
	}
}
// ================================================================
