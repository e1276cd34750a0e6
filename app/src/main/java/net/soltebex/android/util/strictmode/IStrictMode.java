/*
 * Contract for switching on a StrictMode policy for a thread.
 */
package net.soltebex.android.util.strictmode;

public interface IStrictMode {

	public abstract void enable();

}
