package net.soltebex.android.entities;

// ================================================================
/**
 * A remote node holding several items, with a layout for the items.
 */
public interface IRemoteStructs
	extends IRemoteStruct
{
	/**
	 * Layout applied to each held item, separate from the node's own layout from getLayoutId.
	 */
	public String getItemsLayoutId();

	public void setItemsLayoutId( String poSLayoutId );
}
// ================================================================
