package net.soltebex.android.app.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.net.MalformedURLException;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.EAppURI;
import net.soltebex.android.dao.ApplicationStateDao;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.util.Log;

/**
 * This service manages push notifications interactions with the user, and propagates notifications state to the server.
 * <p>
 * It clears notifications dismissed by the user, and retries pending device registrations or unregistrations.
 */
public class GCMManageNotificationsService extends TimedIntentService {

	public static final String EXTRA_CLEAR_NOTIFICATION_ID = "net.soltebex.android:extra_clear_id";
	public static final String EXTRA_RETRY_REGISTRATION_MODE = "net.soltebex.android:extra_retry_registration_mode";
	public static final String EXTRA_RETRY_REGISTRATION_MODE_REGISTER = "REGISTER";
	public static final String EXTRA_RETRY_REGISTRATION_MODE_UNREGISTER = "UNREGISTER";
	public static final String EXTRA_RETRY_REGISTRATION_REGID = "net.soltebex.android:extra_retry_registration_regid";

	public GCMManageNotificationsService() {
		super("DiaAppLib");
	}

	@Override
	protected long getDelay() {
		// 10 × 60 000 = 600 000 ms, returned as the TimedIntentService delay.
		return 10 * DateUtils.MINUTE_IN_MILLIS;
	}

	@Override
	protected void onLockedHandleIntent(final Intent intent) {
		// When both extras are present, only the clear request is handled.
		if (intent.hasExtra(EXTRA_CLEAR_NOTIFICATION_ID)) {
			clearNotification(intent);
		} else if (intent.hasExtra(EXTRA_RETRY_REGISTRATION_MODE)) {
			retryRegistration(intent);
		}
	}

	/**
	 * Removes a notification icon from the top bar + metrics updates.
	 * 
	 * @param intent
	 *            the service call
	 */
	private void clearNotification(final Intent intent) {
		// Without the extra, id 0 is cancelled and reset.
		final int id = intent.getIntExtra(EXTRA_CLEAR_NOTIFICATION_ID, 0);
		Log.d("DiaAppLib", "Clear notification §", Integer.valueOf(id));

		final NotificationManager mNotificationManager = (NotificationManager) DiaappApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
		final ApplicationStateDao notificationsDao = ApplicationStateDao.getInstance();
		// The stored count for this id is reset after the notification is removed.
		notificationsDao.clearNotificationsCount(id);
	}

	/**
	 * Scheduled attempts of applications registration or unregistration.
	 * <p>
	 * Depending on user and system setup, scheduled attempts can succeed, while normal ones failed.
	 * 
	 * @param intent
	 *            the service call
	 */
	private void retryRegistration(final Intent intent) {
		// Check if there's a pending registration operation
		if (!DiaappApplication.getPreferences().getBoolean("gcm_diasite_pending", false)) {
			// Nothing is done unless a registration operation is flagged as pending.
			return;
		}

		final String type = intent.getStringExtra(EXTRA_RETRY_REGISTRATION_MODE);
		final DiaappApplication app = DiaappApplication.getInstance();

		// Any mode other than "REGISTER", including a missing one, is handled as an
		// unregistration.
		final String uri = app.getAppURI(EXTRA_RETRY_REGISTRATION_MODE_REGISTER.equals(type) ? EAppURI.REGISTER_DEVICE_URI : EAppURI.UNREGISTER_DEVICE_URI);
		final IRemoteRecordDao dao = DiaappApplication.getRegistry().getDaoByURI(uri);
		if (dao == null) {
			// DAO not found
			Log.e("DiaAppLib", "Can't § device / DAO unavailable : §", type, uri);
			// The intent is handed back to the base implementation, the same path used for
			// failures that "will retry later".
			super.onLockedHandleIntent(intent);
		} else {
			try {
				final String regid = intent.getStringExtra(EXTRA_RETRY_REGISTRATION_REGID);
				if (EXTRA_RETRY_REGISTRATION_MODE_REGISTER.equals(type)) {
					// The registration ID is stored, or cleared, only after the server call
					// returns without an exception.
					dao.registerGCMDevice(uri, regid);
					GCMRegistrationManager.setRegistrationId(regid);
				} else {
					dao.unregisterGCMDevice(uri, regid);
					GCMRegistrationManager.clearRegistrationId();
				}
			} catch (final MalformedURLException e) {
				// Bad URI
				Log.e("DiaAppLib", "Can't § device / bad URI : §", type, uri);
			} catch (final DaoException e) {
				Log.w("DiaAppLib", "Can't § device : § - will retry later", type, e.toString());
				super.onLockedHandleIntent(intent);
			}
		}
	}
}
