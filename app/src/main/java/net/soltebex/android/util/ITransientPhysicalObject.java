package net.soltebex.android.util;

/**
 * Defines a transient physical object that is created on demand then dropped for automatic cleanup. One expected implementation is a
 * temporary URI with a content provider.
 * 
 */
public interface ITransientPhysicalObject {

	/**
	 * @return the transient object
	 */
	Object getObject();
	
	/**
	 * Cleanup the object.
	 */
	void cleanup();
	
}
