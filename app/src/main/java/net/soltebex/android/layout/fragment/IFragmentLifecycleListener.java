package net.soltebex.android.layout.fragment;

import java.util.EventListener;

/**
 * Fragment lifecycle listener.
 *
 */
public interface IFragmentLifecycleListener extends EventListener
{
	/**
	 * Called when fragment {@code onStart} is raised.
	 */
	public void onStart();

	/**
	 * Called when fragment {@code onStop} is raised.
	 */
	public void onStop();
}
