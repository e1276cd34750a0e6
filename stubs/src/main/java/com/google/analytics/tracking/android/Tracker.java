/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.Tracker, which no
 * registry serves. It keeps the names of the views it is told about and sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver of view hits.
 */
public class Tracker {

	private final List<String> coViews = new ArrayList<String>();

	Tracker() {
	}

	/**
	 * @param pSScreenName the name of the screen shown
	 */
	public synchronized void trackView(final String pSScreenName) {
		coViews.add(pSScreenName);
	}
}
