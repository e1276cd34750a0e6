/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.EasyTracker, which no
 * registry serves. It keeps what it is told (the context, the started activities) and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Application-wide tracker of activity starts and stops.
 */
public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	private Context coContext;
	private final List<Activity> coActivities = new ArrayList<Activity>();

	private EasyTracker() {
	}

	/**
	 * @return the application's single instance
	 */
	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the tracker that views are reported to
	 */
	public static Tracker getTracker() {
		return TRACKER;
	}

	/**
	 * @param poContext the application context the tracker works in
	 */
	public synchronized void setContext(final Context poContext) {
		coContext = poContext;
	}

	/**
	 * @param poActivity an activity that became visible
	 */
	public synchronized void activityStart(final Activity poActivity) {
		coActivities.add(poActivity);
	}

	/**
	 * @param poActivity an activity that is no longer visible
	 */
	public synchronized void activityStop(final Activity poActivity) {
		coActivities.remove(poActivity);
	}
}
