/*
 * Runs the launch screen: onCreate may hand off to an API-level variant or to the credentials
 * screen, otherwise it shows the splash layout and records a start time. onResume then starts the
 * application directly or after a RequiredFunctionChecker pass. startupApplication runs once at a
 * time on a background thread. That thread optionally waits for a network, reloads the application
 * URIs when the bootstrap URI or locale changed, registers the device, waits out the rest of the
 * launch delay and opens the home activity. Connection failures show an error dialog whose close
 * retries startupApplication.
 */
package net.soltebex.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.ParseException;
import java.util.EnumSet;
import java.util.Locale;

import net.soltebex.android.app.services.GCMRegistrationManager;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.ForbiddenDaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.id.Identifier;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.RequiredFunctionChecker;
import net.soltebex.android.util.SafeLinkMovementMethod;
import net.soltebex.android.util.Toolkit;
import net.soltebex.android.util.dialog.DialogFragmentFactory;
import net.soltebex.android.util.dialog.IDialogFragmentFactory;

/**
 * Splash screen for API 11 and later: checks the configuration, loads the application URIs from
 * the bootstrap, registers for notifications and opens the home activity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DefaultSplashScreenActivity extends Activity {

	/**
	 * Minimum splash time in milliseconds, measured from the end of onCreate and returned by
	 * getLaunchDelay.
	 */
	private static final int LAUNCH_DELAY = 2000;

	private RequiredFunctionChecker.OnFunctionListener coCheckerListener =
			new RequiredFunctionChecker.OnFunctionDialogAdapter(this) {

				@Override
				public void onCheckingEnd(int piFailureCount) {
					// Startup proceeds only when no required function failed; with failures
					// nothing here starts it.
					if (piFailureCount == 0) {
						DefaultSplashScreenActivity.this.startupApplication();
					}
				}
			};

	@Override
	protected void onCreate(Bundle poSavedInstanceState) {
		super.onCreate(poSavedInstanceState);

		// Check if this activity must be replaced by a variant for the API level
		Class<? extends Activity> loActivityClass = Toolkit.resolveActivityClass(getClass());
		// When Toolkit resolves another class, this instance finishes before inflating anything or
		// setting the start timestamp.
		if (loActivityClass != getClass()) {
			startActivity(new Intent(this, loActivityClass));
			finish();
			return;
		}

		// Must come before setContentView below, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		DiaappApplication loApplication = DiaappApplication.getInstance();

		String lSURI = DiaappApplication.getInstance().getConfigurationValue("config_auth_uri");
		// With an auth URI configured but no stored login, the credentials screen replaces the
		// splash at once.
		if (lSURI != null && lSURI.length() > 0) {
			String lSLogin = loApplication.getConfigurationValue("account_login");
			if (lSLogin == null || lSLogin.length() == 0) {
				launchIdentificationActivity();
				return;
			}
		}

		// If no activity found, show the default view
		LayoutInflater loInflater =
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loView = loInflater.inflate(
				loApplication.getResourceConstant("layout", "activity_splash"),
				null);
		setContentView(loView);

		// Format the copyright
		int liCopyright = loApplication.getResourceConstant("id", "copyright");
		if (liCopyright != -1) {
			TextView loCopyrightView = (TextView) loView.findViewById(liCopyright);
			if (loCopyrightView != null) {
				// Use a special LinkMovementMethod
				loCopyrightView.setMovementMethod(SafeLinkMovementMethod.getInstance());
			}
		}

		// Startup timestamp, used to compute the launch delay
		clStartupTimestamp = System.nanoTime();
	}

	public void startupApplication() {
		// onResume runs on every resume and the error dialog retries too; the flag keeps a second
		// splash thread from starting until showConnectionError clears it.
		if (cbStarted) {
			return;
		}
		cbStarted = true;
		// The network waits and DAO calls run here, off the UI thread; only the error dialog is
		// posted back to the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Test for network connection availability
				EnumSet<RequiredFunctionChecker.EFunction> loFunctionsToCheck =
						getFunctionsToCheck();
				// With the default null function set, the connectivity wait is skipped entirely.
				if (loFunctionsToCheck != null
						&& (loFunctionsToCheck.contains(RequiredFunctionChecker.EFunction.NETWORK_CONNECTIVITY)
						|| loFunctionsToCheck.contains(RequiredFunctionChecker.EFunction.WIFI_CONNECTIVITY)))
				{
					ConnectivityManager loConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					// Types are tried in this order and the loop stops at the first connected one;
					// types invalid on the device are skipped.
					int[] laiConnectionsType = new int[] {
							ConnectivityManager.TYPE_WIMAX,
							ConnectivityManager.TYPE_WIFI,
							ConnectivityManager.TYPE_MOBILE
					};
					for (int i=0; i<laiConnectionsType.length; i++) {
						if (ConnectivityManager.isNetworkTypeValid(laiConnectionsType[i])) {
							NetworkInfo loInfos =
									loConnectivityManager.getNetworkInfo(laiConnectionsType[i]);
							if (loInfos != null) {
								if (loInfos.isConnected()) {
									Log.d("DiaAppLib", "Connected ! "+laiConnectionsType[i]);
									// A network is connected, no need to wait
									break;
								} else if (loInfos.getState() == NetworkInfo.State.CONNECTING) {
									// Wait a bit for an hypothetical existing connection
									Log.d("DiaAppLib", "Waiting for connection "+laiConnectionsType[i]);
									// Polls every 500 ms for as long as the state stays
									// CONNECTING, with no upper bound; if it ends disconnected,
									// the next type is tried.
									do {
										try {
											// Wait half a second before retrying
											Thread.sleep(500);
										} catch (InterruptedException leSleep) {
											// Nothing
										}
										loInfos = loConnectivityManager.getNetworkInfo(laiConnectionsType[i]);
									} while (loInfos.getState() == NetworkInfo.State.CONNECTING);

									if (loInfos.isConnected()) {
										Log.d("DiaAppLib", "Connected ! "+laiConnectionsType[i]);
										break;
									}
								} else {
									Log.d("DiaAppLib", "Disconnected : "
											+laiConnectionsType[i]+" ("+loInfos.getState()+")");
								}
							}
						}
					}
				}

				// If bootstrap URI has changed, call for registerAppURIs
				DiaappApplication loApplication = DiaappApplication.getInstance();
				String lSLastUsedRootURI =
						DiaappApplication.getPreferences()
						.getString("config_bootstrap_uri", null);
				String lSConfigRootURI = getString(
						loApplication.getResourceConstant("string", "config_bootstrap_uri"));
				String lSLastUsedLocale =
						DiaappApplication.getPreferences()
						.getString("config_locale", null);
				Locale loConfigLocale = loApplication.getConfiguredLocale();
				// Reloads when there is no main URI, the bootstrap URI differs from the saved one,
				// the configured locale differs from the device default, or the saved locale is
				// missing or different. On a first run both saved values are null, so it always
				// reloads.
				if (loApplication.getAppURI(EAppURI.MAIN_URI) == null
						|| !lSConfigRootURI.equals(lSLastUsedRootURI)
						|| !loApplication.getConfiguredLocale().equals(Locale.getDefault())
						|| lSLastUsedLocale == null
						|| !lSLastUsedLocale.equals(loConfigLocale.toString()))
				{
					// Save before the call
					Editor loEdit = DiaappApplication.getPreferences().edit();
					// Saved even if registerAppURIs later fails, so a retry reloads only because
					// MAIN_URI is still null or a locale differs.
					loEdit.putString("config_bootstrap_uri", lSConfigRootURI)
					.putString("config_locale", loConfigLocale.toString())
					.commit();

					String lSURI = loApplication.getConfigurationValue("config_bootstrap_uri");
					IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoByURI(lSURI);
					// A null DAO means the registry has none for this URI; the error dialog lets
					// the user retry.
					if (loDao == null) {
						Log.e("DiaAppLib", "DAO unavailable : "+lSURI);
						showConnectionError();
						return;
					} else {
						try {
							loDao.registerAppURIs(lSURI);
						} catch (ForbiddenDaoException leForbidden) {
							// A forbidden answer sends the user to the credentials screen instead
							// of showing an error.
							launchIdentificationActivity();
							return;
						} catch (DaoException leDao) {
							// Without the application URIs, the check below shows the error
							Log.e("DiaAppLib", "Unable to load content", leDao);
						}

						// Runs after both a successful and a failed load.
						loApplication.updateConfiguredLocale();

						if (loApplication.getAppURI(EAppURI.MAIN_URI) == null) {
							// No valid configuration found, therefore start again
							showConnectionError();

							return;
						}
					}
				}

				GCMRegistrationManager.register(DefaultSplashScreenActivity.this);

				// Calculate the startup duration, and pause for at least the launch delay
				int liSpent = (int) (((System.nanoTime()-clStartupTimestamp))/1000000.0);
				long llLaunchDelay = getLaunchDelay();
				if (liSpent < llLaunchDelay) {
					try {
						Thread.sleep(llLaunchDelay - liSpent);
					} catch (InterruptedException leSleep) {
						// Nothing
					}
				}

				Log.d("DiaAppLib", "Launch main after tests");
				try {
					// The record id extra is the main URI parsed into an Identifier; a
					// ParseException shows the error dialog instead, and finish is reached only
					// after a successful launch.
					startActivity(new Intent(DefaultSplashScreenActivity.this, loApplication.getHomeActivityClass())
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
					.putExtra(
							"net.soltebex.android:extra_layout_id",
							loApplication.getConfigurationValue("config_bootstrap_layout"))
							.putExtra("net.soltebex.android:extra_record_id",
									(Parcelable) Identifier.parseURI(loApplication.getAppURI(EAppURI.MAIN_URI))));
				} catch (ParseException leParse) {
					Log.e("DiaAppLib", "Invalid main URI");
					showConnectionError();
					return;
				}

				finish();
			}

		}, "splash").start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Start only when resuming
		EnumSet<RequiredFunctionChecker.EFunction> loFunctionsToCheck =
				getFunctionsToCheck();
		if (loFunctionsToCheck == null) {
			startupApplication();
		} else {
			RequiredFunctionChecker loFunctionsChecker =
					new RequiredFunctionChecker(loFunctionsToCheck, null);
			loFunctionsChecker.setOnFunctionListener(coCheckerListener);
			loFunctionsChecker.doTest();
		}
	}

	/**
	 * Launches the user credentials {@link Activity} and closes this one.
	 */
	protected void launchIdentificationActivity() {
		startActivity(new Intent(this, DefaultUserCredentialsActivity.class));
		finish();
	}

	private void showConnectionError() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Cleared on the UI thread so the retry listener's startupApplication call can
				// start a new thread.
				cbStarted = false;
				IDialogFragmentFactory.OnDialogEventListener loOnClose = createRestartListener();

				Bundle loArgs = new Bundle();
				loArgs.putInt("message_res_id", R.string.error_connect);
				// The same listener handles both cancel and the neutral button, and goes into the
				// Bundle as a Serializable.
				loArgs.putSerializable("onCancel", loOnClose);
				loArgs.putSerializable("onNeutral", loOnClose);
				DialogFragmentFactory.getInstance().showErrorDialog(DefaultSplashScreenActivity.this, loArgs);
			}
		});
	}

	/**
	 * Built in a static method so the anonymous listener holds no reference to an activity
	 * instance while serialized.
	 */
	private static IDialogFragmentFactory.OnDialogEventListener createRestartListener() {
		return new IDialogFragmentFactory.OnDialogEventListener() {
			private static final long serialVersionUID = 0L;

			@Override
			public void onEvent(Activity poActivity, Dialog poDialog) {
				((DefaultSplashScreenActivity) poActivity).startupApplication();
			}
		};
	}

	/**
	 * Null means no checker runs and no connectivity wait happens; subclasses return the functions
	 * to require.
	 */
	protected EnumSet<RequiredFunctionChecker.EFunction> getFunctionsToCheck() {
		return null;
	}

	/**
	 * Overridable minimum splash duration in milliseconds.
	 */
	protected long getLaunchDelay() {
		// Pause for at least LAUNCH_DELAY
		return LAUNCH_DELAY;
	}

	// Internal members
	long clStartupTimestamp;
	/**
	 * Volatile because it is written from the UI thread and read by every caller of
	 * startupApplication.
	 */
	private volatile boolean cbStarted;

}
