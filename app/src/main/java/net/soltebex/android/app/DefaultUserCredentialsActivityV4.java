/*
 * Runs the same login flow as the platform action bar version, built on ActionBarSupportActivity
 * and the library ActionBar. DefaultSplashScreenActivityV4 opens this screen when a login is
 * needed. The stored login prefills the form, and the auth button validates input. A worker thread
 * then authenticates against the DAO for config_auth_uri, registers any session token and commits
 * the credentials to the default shared preferences. On success relaunchApplication reopens the
 * splash from getSplashScreenActivity. A failed commit or a forbidden response dismisses the
 * loading dialog and shows an error.
 */
package net.soltebex.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.soltebex.android.dao.ForbiddenDaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.SessionToken;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.dialog.DialogFragmentFactory;
import net.soltebex.android.util.dialog.IDialogFragmentFactory;
import net.soltebex.android.view.ActionBar;

public class DefaultUserCredentialsActivityV4 extends ActionBarSupportActivity {

	@Override
	protected void onCreate(Bundle poSavedInstanceState) {
		super.onCreate(poSavedInstanceState);

		ActionBar loActionBar = getSupportActionBar();
		// The support action bar may be absent. Title and subtitle are replaced only by non-empty
		// strings.
		if (loActionBar != null) {
			// Personnalisation of action bar
			DiaappApplication loApplication = DiaappApplication.getInstance();
			CharSequence lSText = getText(loApplication.getResourceConstant("string", "actionbar_title"));
			if (lSText != null && lSText.length() > 0) {
				loActionBar.setTitle(lSText);
			}
			lSText = getText(loApplication.getResourceConstant("string", "actionbar_subtitle"));
			if (lSText != null && lSText.length() > 0) {
				loActionBar.setSubTitle(lSText);
			}
		}
		
		setContentView(R.layout.activity_login);

		final SharedPreferences loPreferences =
				PreferenceManager.getDefaultSharedPreferences(this);

		String lSCurrentLogin = loPreferences.getString("account_login", null);
		// The login saved by a previous successful attempt prefills the field.
		if (lSCurrentLogin != null) {
			((EditText) findViewById(R.id.login_text)).setText(lSCurrentLogin);
		}

		final Class<?> loCreateAccountActivity = getCreateAccountActivity();
		// No account creation activity hides the button but keeps its layout space.
		if (loCreateAccountActivity == null) {
			((Button) findViewById(R.id.noaccount_button)).setVisibility(Button.INVISIBLE);
		} else {
			((Button) findViewById(R.id.noaccount_button))
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View poView) {
					startActivity(new Intent(DefaultUserCredentialsActivityV4.this, loCreateAccountActivity));
				}

			});
		}

		((Button) findViewById(R.id.auth_button))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View poView) {
				// Nothing happens until both fields are filled. The values are copied on the UI
				// thread before the worker thread starts.
				if (checkInput()) {
					DialogFragmentFactory.getInstance().showLoadingDialog(DefaultUserCredentialsActivityV4.this);

					// Save userName and password
					final Map<String, String> loFieldsValues = new HashMap<String, String>();
					grabFieldsValues(loFieldsValues);

					Thread loThread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Log.d(DiaappApplication.getInstance().getApplicationLogTag(), "Identification demandée");
								String lSURI =
										DiaappApplication.getInstance().getConfigurationValue("config_auth_uri");
								IRemoteRecordDao loAuthDao =
										DiaappApplication.getRegistry().getDaoByURI(lSURI);
								// With no DAO for the URI, authentication is skipped and the
								// credentials are still written; a null token is simply not
								// registered.
								if (loAuthDao != null) {
									SessionToken loToken =
											loAuthDao.authenticate(
													lSURI,
													loFieldsValues.get("login"),
													loFieldsValues.get("password"));
									if (loToken != null) {
										loToken.register();
									}
								}

								SharedPreferences.Editor loPreferencesEditor = loPreferences.edit();
								// Récupère les valeurs des différents champs et les placent dans les préférences
								saveToPreferences(loPreferencesEditor, loFieldsValues);
								// A false result from the synchronous commit shows the save error
								// instead of relaunching.
								if (!loPreferencesEditor.commit()) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											IDialogFragmentFactory loFactory = DialogFragmentFactory.getInstance();
											loFactory.dismissDialog(DefaultUserCredentialsActivityV4.this);
											loFactory.showErrorDialog(
													DefaultUserCredentialsActivityV4.this,
													R.string.error_title_generic,
													R.string.error_account_save);
										}
									});
								} else {
									relaunchApplication();
								}
							} catch (ForbiddenDaoException leF) {
								// The loading dialog is dismissed before the forbidden error so
								// the two never stack.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										IDialogFragmentFactory loFactory = DialogFragmentFactory.getInstance();
										loFactory.dismissDialog(DefaultUserCredentialsActivityV4.this);
										loFactory.showErrorDialog(
												DefaultUserCredentialsActivityV4.this,
												R.string.error_title_generic,
												R.string.error_forbidden);
									}

								});
							}
						}

					});
					loThread.start();
				}
			}

		});
	}

	/**
	 * Validates login first, then password; returns true only when both are non-empty.
	 */
	protected boolean checkInput() {
		boolean lbCheck = false;
		String lSLogin = ((EditText) findViewById(R.id.login_text)).getText().toString();
		if (lSLogin.length() == 0) {
			Toast.makeText(this, R.string.error_invalid_login, Toast.LENGTH_SHORT).show();
		} else {
			String lSPassword = ((EditText) findViewById(R.id.password_text)).getText().toString();
			if (lSPassword.length() == 0) {
				Toast.makeText(this, R.string.error_invalid_password, Toast.LENGTH_SHORT).show();
			} else {
				lbCheck = true;
			}
		}
		return lbCheck;
	}

	/**
	 * Place values of fields in the {@link Map} to get them outside the UI Thread.
	 *
	 * @param poFieldsValues
	 */
	protected void grabFieldsValues(Map<String, String> poFieldsValues) {
		poFieldsValues.put("login", ((EditText) findViewById(R.id.login_text)).getText().toString());
		poFieldsValues.put("password", ((EditText) findViewById(R.id.password_text)).getText().toString());
	}

	/**
	 * Stores the fields values into the preferences.
	 */
	protected void saveToPreferences(SharedPreferences.Editor poEditor, Map<String, String> poFieldsValues) {
		// Puts values without committing; the worker thread commits and checks the result.
		poEditor.putString("account_login", poFieldsValues.get("login"));
		poEditor.putString("account_password", poFieldsValues.get("password"));
	}

	/**
	 * Returns the desired {@link Activity} to use to create an account.
	 * May return {@code null} if account creation is not allowed.
	 *
	 * @return the desired {@link Activity} class
	 */
	protected Class<? extends Activity> getCreateAccountActivity() {
		return null;
	}
	
	/**
	 * DefaultSplashScreenActivityV4 reruns the startup checks, now with a stored login.
	 */
	protected Class<? extends Activity> getSplashScreenActivity() {
		return DefaultSplashScreenActivityV4.class;
	}
	
	/**
	 * Posts to the UI thread because it is called from the worker thread. It then finishes so the
	 * credentials screen leaves the back stack.
	 */
	protected void relaunchApplication() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogFragmentFactory.getInstance().dismissDialog(DefaultUserCredentialsActivityV4.this);
				startActivity(new Intent(DefaultUserCredentialsActivityV4.this, getSplashScreenActivity()));
				finish();
			}
		});
	}

}
