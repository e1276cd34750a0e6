/*
 * Adds a delete button for a single record to the older action bar. The delete URL comes from the
 * base class's getTarget. When it exists, a click opens a confirmation dialog, and confirming runs
 * a background deletion through the record's DAO. On success a toast is shown and the activity
 * finishes; on failure the DAO error's message is toasted. A null URL registers the button hidden
 * with no listener, and a malformed target registers nothing at all.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.dialog.DialogFragmentFactory;
import net.soltebex.android.util.dialog.IDialogFragmentFactory.OnDialogEventListener;
import net.soltebex.android.view.ActionBar;

@TargetApi(Build.VERSION_CODES.DONUT)
public class DeleteActionV4 extends BaseDeleteAction implements IViewGroupAction {

	@Override
	public void setupActionView(final ActionBar poActionBar, final Activity poActivity, final RemoteRecord poRecord) {

		final URL loDeleteURL;
		try {
			// Unlike a null result, which still registers the action as hidden, a
			// MalformedURLException ends setup before registerAction is reached.
			loDeleteURL = getTarget(poRecord);
		} catch (MalformedURLException leParse) {
			Log.e("DiaAppLib", "Invalid show record action target : " + cSTarget, leParse);
			return;
		}
		final boolean lbVisible = loDeleteURL != null;
		final OnClickListener loClickListener;
		if (lbVisible) {
			// An AsyncTask may be executed only once, so each confirmed delete runs a new one.
			class DeleteTask extends AsyncTask<Void, Void, DaoException> {

				@Override
				protected DaoException doInBackground(final Void... poParams) {
					DaoException leDao;

					// The DAO is looked up on the background thread at each run. When no DAO is
					// found, an internal-error DaoException is returned for onPostExecute to show.
					final IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoById(poRecord.getId());
					if (loDao == null)
						leDao = new DaoException(R.string.error_internal);
					else
						try {
							loDao.deleteRecord(loDeleteURL.toString());
							// A null result is how onPostExecute tells success from failure.
							leDao = null;
						} catch (DaoException leDeleteError) {
							leDao = leDeleteError;
							Log.e("DiaAppLib", "Impossible de supprimer l'élément § (Raison : §)", loDeleteURL.toString(), leDao.toString());
						}
					return leDao;
				}

				@Override
				protected void onPostExecute(final DaoException poResult) {
					if (poResult == null) {
						Toast.makeText(poActivity, R.string.action_delete_done, Toast.LENGTH_SHORT).show();
						// The screen is closed because the record it showed has just been deleted.
						poActivity.finish();
					} else {
						Toast.makeText(poActivity, poResult.getMessageResource(), Toast.LENGTH_SHORT).show();
					}
				}

			}
			loClickListener = new OnClickListener() {

				@Override
				public void onClick(final View poIconView) {
					final OnDialogEventListener loOnClose = new OnDialogEventListener() {

						private static final long serialVersionUID = 0L;

						@Override
						public void onEvent(final Activity poActivity, final Dialog poDialog) {
							new DeleteTask().execute();
						}

					};
					DialogFragmentFactory.getInstance().showConfirmDialog(poActivity, R.string.action_delete_title,
							R.string.action_delete_confirm, loOnClose);
				}

			};
		} else {
			loClickListener = null;
		}
		// The action is registered under the record id's hash code in both cases, so the bar knows
		// of it whether it is shown or hidden.
		poActionBar.registerAction(poRecord.getId().hashCode(), this, lbVisible, loClickListener);
	}

	public static final Creator<DeleteActionV4> CREATOR = new Creator<DeleteActionV4>() {

		@Override
		public DeleteActionV4[] newArray(final int piSize) {
			return new DeleteActionV4[piSize];
		}

		@Override
		public DeleteActionV4 createFromParcel(final Parcel poParcel) {
			return new DeleteActionV4(poParcel);
		}

	};

	public DeleteActionV4() {
		super();
	}

	protected DeleteActionV4(final Parcel poParcel) {
		super(poParcel);
	}

}
