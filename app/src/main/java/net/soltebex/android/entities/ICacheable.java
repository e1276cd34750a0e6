/*
 * Contract for objects that carry a last-modified timestamp and an expiration timestamp as longs,
 * each with a getter and a setter.
 */
package net.soltebex.android.entities;

// ================================================================
public interface ICacheable
{
	public long getLastModifiedTimestamp();

	public void setLastModifiedTimestamp( long plLastModifiedTimestamp );

	public long getExpirationTimestamp();

	public void setExpirationTimestamp( long plExpirationTimestamp );
}
// ================================================================
