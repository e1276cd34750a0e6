/*
 * Shares one LocationManager subscription among several filtered location listeners, each wrapped
 * in a LocationTrackerContext holding its own last fix and suspend flag. Adding or removing a
 * listener restarts polling with the smallest poll distance and delay and the OR of all provider
 * masks. Each platform fix goes to the contexts. A context drops a fix that is both recent and
 * much less accurate than the one it holds, and otherwise passes it on. Pausing stops polling
 * unless an unsuspended, background-allowed context remains. Closing nulls the list, after which
 * adding throws.
 */
package net.soltebex.android.sensor;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.Log;

/**
 * Take care of acquiring provider's location on some given parameters and cache
 * the result 
 * 
 */
public class LocationTracker implements LocationListener, ISensorTracker
{	
	/**
	 * Per-listener state. As an inner class it reads the tracker's clGPSTimeFix and calls
	 * updateSuspendStatus on its outer tracker.
	 */
	public class LocationTrackerContext
	{
		private Location coLocation;
		private boolean cbHasReceivedGPSFixes;
		private final IFilteredLocationListener coListener;
		private boolean cbSuspendDelivery;

		LocationTrackerContext(IFilteredLocationListener poListener)
		{
			coListener = poListener;
			cbSuspendDelivery = false;
		}

		IFilteredLocationListener getListener()
		{
			return coListener;
		}

		/**
		 * Get the last location fix
		 * 
		 * @return location or null if not got one
		 */
		public Location getLastLocation()
		{
			return coLocation;
		}

		/**
		 * Get the last location fix as a geopoint
		 * 
		 * @return geopoint or null if not got one
		 */
		public GeoPoint getLastGeoPoint()
		{
			// Degrees are scaled by 1e6 to the integer microdegrees GeoPoint takes, truncating
			// toward zero; e.g. latitude 45.5 becomes 45500000.
			return coLocation == null ? null : new GeoPoint((int) (coLocation.getLatitude() * 1e6),
					(int) (coLocation.getLongitude() * 1e6));
		}

		public long getLastFixTime()
		{
			// GPS fix times have the GPS-to-system clock offset removed, so times from different
			// providers compare on one scale; 0 means no fix yet.
			return coLocation == null ? 0 : LocationManager.GPS_PROVIDER.equals(coLocation.getProvider())
					? coLocation.getTime() - clGPSTimeFix
					: coLocation.getTime();
		}

		public void suspend()
		{
			// Only a real change of state calls updateSuspendStatus, so repeated calls do not
			// re-evaluate the tracker.
			if (cbSuspendDelivery == false)
			{
				Log.d("DiaAppLib", "Suspend location listener");
				cbSuspendDelivery = true;
				updateSuspendStatus();
			}
		}

		public boolean isSuspended()
		{
			return cbSuspendDelivery;
		}

		public void resume()
		{
			if (cbSuspendDelivery == true)
			{
				Log.d("DiaAppLib", "Resume location listener");
				cbSuspendDelivery = false;
				updateSuspendStatus();
			}
		}

		public boolean isResumeAllowed()
		{
			// This check also unsuspends the context when the listener allows resuming, without
			// going through resume() or updateSuspendStatus.
			boolean lbIsAllowed = coListener.isResumeAllowed(this);
			if (cbSuspendDelivery && lbIsAllowed) 
				cbSuspendDelivery = false;
			return lbIsAllowed;
		}
		
		public void clearLastLocation()
		{
			// With no stored fix, the next incoming fix passes without any age or accuracy
			// comparison.
			coLocation = null;
			cbHasReceivedGPSFixes = false;
		}

		void setLastLocation(Location poLocation)
		{
			// Unlike onLocationChanged, this path ignores the suspend flag and the accuracy filter
			// and delivers any non-null location at once.
			coLocation = poLocation;
			if (poLocation != null)
				coListener.onLocationChanged(this, poLocation);
		}

		void onLocationChanged(Location poLocation, boolean pbIsGPSProvider)
		{
			if (!cbSuspendDelivery)
			{
				if (coLocation != null)
				{
					// Both times are brought to one clock. With offset +2000, a network fix at
					// 10000 followed by a GPS fix at 13000 gives 3000 - 2000 = 1000 ms.
					long llDeltaTime = poLocation.getTime() - coLocation.getTime();
					boolean lbLastIsGPSProvider = LocationManager.GPS_PROVIDER.equals(coLocation.getProvider());
					if (pbIsGPSProvider && !lbLastIsGPSProvider)
					{
						llDeltaTime -= clGPSTimeFix;
					}
					else if (!pbIsGPSProvider && lbLastIsGPSProvider)
					{
						llDeltaTime += clGPSTimeFix;
					}

					// A fix is dropped only when it is younger than the lifetime and its accuracy
					// radius is worse by more than the delta. With the defaults, a fix 10 s later
					// and 250 m less accurate is dropped, while one 40 s later is kept.
					if (llDeltaTime < coListener.getLocationLifeTimeDelay(this)
							&& (poLocation.getAccuracy() - coLocation.getAccuracy() > coListener
									.getMaxDeltaAccuracy(this)))
						return;
				}

				if (pbIsGPSProvider == true)
					cbHasReceivedGPSFixes = true;
				coLocation = poLocation;

				coListener.onLocationChanged(this, poLocation);
			}
		}

		public boolean hasReceivedGPSFixes()
		{
			return cbHasReceivedGPSFixes;
		}
	}

	/**
	 * Independent bits, so the provider masks of several listeners combine with OR.
	 */
	public final static int PROVIDER_PASSIVE = 4;
	public final static int PROVIDER_NETWORK = 1;
	public final static int PROVIDER_GPS = 2;

	private LocationManager coLocationManager;
	/**
	 * GPS fix time minus system time. Long.MIN_VALUE means no GPS fix yet, which
	 * hasReceivedGPSFixes relies on.
	 */
	long clGPSTimeFix = Long.MIN_VALUE;

	/**
	 * Set to null by close; addListener then throws and onLocationChanged ignores fixes.
	 */
	private ArrayList<LocationTrackerContext> coListeners = new ArrayList<LocationTrackerContext>();
	/**
	 * Starts true, so the first addListener goes through resume rather than startPolling.
	 */
	private boolean cbSuspended = true;

	/**
	 * -1 and NaN mean unset; both are recomputed as minimums over the registered listeners.
	 */
	private long clPollingDelay = -1;
	private float cfPollingDistance = Float.NaN;
	private int ciProviders = 0;

	public LocationTracker()
	{
	}

	/**
	 * Register a listener to this tracker
	 * 
	 * @param poListener
	 */
	public void addListener(IFilteredLocationListener poListener)
	{
		if (coListeners == null)
			throw new IllegalStateException("Tracker is closed !");
		// Adding the same listener object again is ignored, compared by identity.
		for (int i = coListeners.size(); i-- > 0;)
		{
			if (coListeners.get(i).getListener() == poListener)
				return;
		}

		Log.d("DiaAppLib", "Add location listener");

		// The system service is fetched lazily; suspend and resume do nothing until it is set.
		if (coLocationManager == null)
			coLocationManager = (LocationManager) DiaappApplication.getInstance().getSystemService(
					Context.LOCATION_SERVICE);

		// Stopping first lets the restart below register again with the new delay, distance and
		// providers.
		if (!cbSuspended)
		{
			stopPolling();
		}

		LocationTrackerContext loTrackerContext = new LocationTrackerContext(poListener);
		coListeners.add(loTrackerContext);

		// The tightest request wins: listeners asking for 100 m with 5000 ms and 50 m with 10000
		// ms give 50 m and 5000 ms.
		if (Float.isNaN(cfPollingDistance) || cfPollingDistance > poListener.getPollDistance(loTrackerContext))
			cfPollingDistance = poListener.getPollDistance(loTrackerContext);
		if (clPollingDelay == -1 || clPollingDelay > poListener.getPollTimeDelay(loTrackerContext))
			clPollingDelay = poListener.getPollTimeDelay(loTrackerContext);
		ciProviders |= poListener.getProviders(loTrackerContext);

		// A suspended tracker goes through resume, which starts polling only if some context
		// allows resuming.
		if (cbSuspended)
			resume();
		else
			startPolling();
	}

	/**
	 * Unregister a listener from this tracker
	 * 
	 * @param poListener
	 */
	public void removeListener(IFilteredLocationListener poListener)
	{
		for (int i = coListeners.size(); i-- > 0;)
		{
			if (coListeners.get(i).getListener() == poListener)
			{
				Log.d("DiaAppLib", "Remove location listener");

				if (cbSuspended == false)
				{
					stopPolling();
				}

				coListeners.remove(i);
				if (!coListeners.isEmpty())
				{
					// Parameters are rebuilt from scratch over the remaining listeners, because a
					// removed minimum cannot be undone step by step.
					ciProviders = 0;
					cfPollingDistance = Float.NaN;
					clPollingDelay = -1;

					for (int j = coListeners.size(); j-- > 0;)
					{
						LocationTrackerContext loTrackerContext = coListeners.get(j);
						IFilteredLocationListener loListener = loTrackerContext.getListener();
						if (Float.isNaN(cfPollingDistance) || cfPollingDistance > loListener.getPollDistance(loTrackerContext))
							cfPollingDistance = loListener.getPollDistance(loTrackerContext);
						if (clPollingDelay == -1 || clPollingDelay > loListener.getPollTimeDelay(loTrackerContext))
							clPollingDelay = loListener.getPollTimeDelay(loTrackerContext);

						ciProviders |= loListener.getProviders(loTrackerContext);
					}

					// A suspended tracker keeps polling off until it is resumed.
					if (!cbSuspended)
						startPolling();
				}
				else
				{
					// With no listeners left, polling is stopped and the tracker is marked
					// suspended.
					stopPolling();
					cbSuspended = true;
				}
				return;
			}
		}
	}

	public boolean isDisabled()
	{
		return coListeners.isEmpty();
	}

	/**
	 * Set the last know location usually get upon initialization
	 * 
	 * @param poLocation
	 */
	public void setLastLocation(Location poLocation)
	{
		if (poLocation != null)
		{
			boolean lbIsGPSProvider = LocationManager.GPS_PROVIDER.equals(poLocation.getProvider());
			if (lbIsGPSProvider)
			{
				// A GPS location records the gap between the GPS clock and the system clock; any
				// other provider resets the offset to unknown.
				clGPSTimeFix = poLocation.getTime() - System.currentTimeMillis();
			}
			else
				clGPSTimeFix = Long.MIN_VALUE;

			// Each context receives this location directly, with no filtering.
			for (int i = coListeners.size(); i-- > 0;)
			{
				coListeners.get(i).setLastLocation(poLocation);
			}
		}
	}

	/**
	 * Returns if location provider sent any GPS fix updates.
	 * 
	 * @return True if GPS upates received, false otherwise
	 */
	public boolean hasReceivedGPSFixes()
	{
		return clGPSTimeFix != Long.MIN_VALUE;
	}

	/**
	 * Pause tracking all listeners registered with this tracker, unless one of
	 * them is allowed to run in background and is not suspended.
	 */
	public void suspend()
	{
		// Requiring coLocationManager keeps stopPolling from running before any listener has been
		// added.
		if (cbSuspended == false && coLocationManager != null)
		{
			cbSuspended = true;

			Log.d("DiaAppLib", "Suspend tracker");

			// The flag is set even when a background listener keeps polling alive, so fixes then
			// reach only background-allowed contexts.
			for (int i = coListeners.size(); i-- > 0;)
			{
				LocationTrackerContext loTrackerContext = coListeners.get(i);
				if (loTrackerContext.getListener().isBackgroundAllowed(loTrackerContext)
						&& !loTrackerContext.isSuspended())
				{
					// Returning early leaves the platform subscription running.
					return;
				}
			}

			stopPolling();
		}
	}

	/**
	 * Resume tracking all listeners registered with this tracker.
	 */
	public void resume()
	{
		if (cbSuspended == true && coLocationManager != null)
		{
			final int NOT_NEED_RESUME = 0;
			int liCount = NOT_NEED_RESUME;
			cbSuspended = false;

			Log.d("DiaAppLib", "Resume tracker");

			// every context is asked, as the check may also lift its suspension
			for (int i = coListeners.size(); i-- > 0;)
			{
				LocationTrackerContext loTrackerContext = coListeners.get(i);
				if (loTrackerContext.isResumeAllowed())
				{
					liCount++;
				}
			}

			// Polling restarts only if at least one context allowed resuming; otherwise
			// cbSuspended stays false with no updates requested.
			if (liCount != NOT_NEED_RESUME)
				startPolling();

		}
	}

	/**
	 * Called after a context suspends or resumes: one unsuspended context wakes a suspended
	 * tracker.
	 */
	void updateSuspendStatus()
	{
		if (cbSuspended)
		{
			for (int i = coListeners.size(); i-- > 0;)
			{
				LocationTrackerContext loTrackerContext = coListeners.get(i);
				if (!loTrackerContext.isSuspended())
				{
					resume();
					return;
				}
			}
		}
		else
		{
			// suspend the tracker only when every context is suspended
			for (int j = coListeners.size(); j-- > 0;)
			{
				LocationTrackerContext loTrackerContext = coListeners.get(j);
				if (!loTrackerContext.isSuspended())
				{
					return;
				}
			}
			suspend();
		}
	}

	/**
	 * Destroy and suspend this tracker and removes all remaining listeners.
	 */
	public void close()
	{
		// Clearing the list makes later platform callbacks return without delivering anything.
		stopPolling();
		coListeners = null;
	}

	private void startPolling()
	{
		Log.d("DiaAppLib", "Start polling");

		// Each provider in the mask is requested only if it is enabled at this moment, and all of
		// them share one delay, distance and callback.
		if ((ciProviders & PROVIDER_PASSIVE) != 0 && coLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
		{
			coLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, clPollingDelay, cfPollingDistance,
					this);
		}
		if ((ciProviders & PROVIDER_NETWORK) != 0 && coLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
			coLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, clPollingDelay, cfPollingDistance,
					this);
		}
		if ((ciProviders & PROVIDER_GPS) != 0 && coLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			coLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, clPollingDelay, cfPollingDistance,
					this);
		}
	}

	private void stopPolling()
	{
		Log.d("DiaAppLib", "Stop polling");
		// This single call removes the registrations for every provider made with this callback.
		coLocationManager.removeUpdates(this);
	}

	public void onStatusChanged(String pSProvider, int piStatus, Bundle poExtras)
	{
	}

	public void onProviderEnabled(String pSProvider)
	{
	}

	public void onProviderDisabled(String pSProvider)
	{
	}

	public void onLocationChanged(Location poLocation)
	{
		if (coListeners != null)
		{
			boolean lbIsGPSProvider = LocationManager.GPS_PROVIDER.equals(poLocation.getProvider());
			// The first GPS fix sets the clock offset if setLastLocation has not already set it.
			if (lbIsGPSProvider && clGPSTimeFix == Long.MIN_VALUE)
				clGPSTimeFix = poLocation.getTime() - System.currentTimeMillis();

			// While suspended, fixes reach only contexts whose listener allows background work,
			// and each context still applies its own suspend flag.
			if (cbSuspended)
			{
				for (int i = coListeners.size(); i-- > 0;)
				{
					LocationTrackerContext loListener = coListeners.get(i);
					if (loListener.getListener().isBackgroundAllowed(loListener))
					{
						loListener.onLocationChanged(poLocation, lbIsGPSProvider);
					}
				}
			}
			else
			{
				for (int i = coListeners.size(); i-- > 0;)
				{
					coListeners.get(i).onLocationChanged(poLocation, lbIsGPSProvider);
				}
			}
		}
	}

}
