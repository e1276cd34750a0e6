/*
 * Deletes the records checked in a list, through a multi-select action-mode menu.
 * setupActionMenuItem checks that the target resolves to a URL against the record set, then adds a
 * menu item with an icon sized by screen density. performAction resolves the target once and
 * splits it on '%' into a template. After confirmation, it deletes each checked record in the
 * background, filling the template with that record's field values. On success the fragment
 * refreshes its data; otherwise the error is toasted. cSTarget is read from the JSON key "target"
 * and is carried in the Parcel after the base fields.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.dao.DaoException;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.entities.RemoteRecords;
import net.soltebex.android.layout.fragment.IRemoteRecordFragment;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;
import net.soltebex.android.util.dialog.DialogFragmentFactory;
import net.soltebex.android.util.dialog.IDialogFragmentFactory.OnDialogEventListener;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DeleteItemAction extends BaseItemAction {

	/**
	 * Holds either a URL relative to the record id's URL, or "field:" followed by a field name
	 * whose value gives that URL. When it is null, setupActionMenuItem adds no item.
	 */
	protected String	cSTarget;

	public void setTarget(final String pSTarget) {
		cSTarget = pSTarget;
	}

	@Override
	public void loadFromJSON(final JSONObject piObject) throws JSONException {
		super.loadFromJSON(piObject);
		cSTarget = piObject.getString("target");
	}

	@Override
	public void setupActionMenuItem(final Context poContext, final Menu poMenu, final int piOrder, final RemoteRecord poRecord) {
		if (cSTarget == null)
			return;

		try {
			String lSURL;
			if (cSTarget.startsWith("field:")) {
				// "field:" is six characters long, so the target "field:delUrl" reads the value of
				// field "delUrl".
				lSURL = poRecord.getFieldValue(cSTarget.substring(6));
			} else {
				lSURL = cSTarget;
			}
			// The URL is built only to check it; the object is discarded. A malformed target is
			// logged and no menu item is added.
			new URL(poRecord.getId().toURL(), lSURL);
		} catch (MalformedURLException leURL) {
			Log.e("DiaAppLib", "Invalid delete item action target : " + cSTarget, leURL);
			return;
		}

		final int liId = getId();
		// Any item with this id is removed first, so repeated setup calls do not add duplicates.
		poMenu.removeItem(liId);
		final String lSTitle = getLabel();
		final MenuItem loActionItem;
		if (lSTitle == null) {
			// The order puts CATEGORY_CONTAINER bits on piOrder. A null label falls back to the
			// default delete string.
			loActionItem = poMenu.add(0, liId, Menu.CATEGORY_CONTAINER | piOrder, R.string.action_delete);
		} else {
			loActionItem = poMenu.add(0, liId, Menu.CATEGORY_CONTAINER | piOrder, lSTitle);
		}

		final int liSize;
		// Icon sizes are 36dip at high density, 24 at medium, 18 at low and 48 for any other
		// density, each converted to pixels by Toolkit.
		switch (Toolkit.getDensity()) {
		case DisplayMetrics.DENSITY_HIGH:
			liSize = Toolkit.getDipToPixels(36);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			liSize = Toolkit.getDipToPixels(24);
			break;
		case DisplayMetrics.DENSITY_LOW:
			liSize = Toolkit.getDipToPixels(18);
			break;
		default:
			liSize = Toolkit.getDipToPixels(48);
			break;
		}
		loadDrawableInActionMenuItem(poRecord.getId().hashCode(), loActionItem, liSize, liSize);
		loActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public void performAction(final IRemoteRecordFragment poFragment, final RemoteRecords<RemoteRecord> poRecords, final int[] paiCheckedPositions) {
		final String[] laSCompiledURL;
		try {
			final String lSURL;
			if (cSTarget.startsWith("field:")) {
				lSURL = poRecords.getFieldValue(cSTarget.substring(6));
			} else {
				lSURL = cSTarget;
			}
			// The target is resolved against the record set, not against a single record, so the
			// "field:" form reads a field of the set itself.
			final URL loDeleteURL = new URL(poRecords.getId().toURL(), lSURL);
			// Even parts are literal URL text, odd parts are field names to substitute
			laSCompiledURL = loDeleteURL.toExternalForm().split("%");
		} catch (MalformedURLException leURL) {
			Log.e("DiaAppLib", "Invalid delete item action target : " + cSTarget, leURL);
			return;
		}
		final AsyncTask<Void, Void, DaoException> loDeleteTask = new AsyncTask<Void, Void, DaoException>() {
			@Override
			protected DaoException doInBackground(final Void... poParams) {
				DaoException leDao;

				final IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoById(poRecords.getId());
				if (loDao != null) {
					// For example, the text "a/b/%key%/x" splits into ["a/b/", "key", "/x"], so a
					// record whose key field is 7 gives "a/b/7/x".
					final int liURLComponentsCount = laSCompiledURL.length;
					// Checked positions are taken from last to first. The first DAO failure
					// returns at once: records already handled stay deleted and the rest are not
					// attempted.
					for (int liRecord = paiCheckedPositions.length; liRecord-- > 0;) {
						final StringBuilder loURL = new StringBuilder();
						final RemoteRecord loRecord = poRecords.getRecord(paiCheckedPositions[liRecord]);
						for (int liComponent = 0; liComponent < liURLComponentsCount; liComponent++) {
							if (liComponent % 2 == 0) {
								loURL.append(laSCompiledURL[liComponent]);
							} else {
								loURL.append(loRecord.getFieldValue(laSCompiledURL[liComponent]));
							}
						}
						final String lSURL = loURL.toString();
						try {
							loDao.deleteRecord(lSURL);
						} catch (DaoException leDeleteError) {
							leDao = leDeleteError;
							Log.e("DiaAppLib", "Impossible de supprimer l'élément § (Raison : §)", lSURL, leDao.toString());
							return leDao;
						}
					}
					// Success is reported only when every deletion succeeded; an empty selection
					// also reports success.
					leDao = null;

				} else {
					leDao = new DaoException(R.string.error_internal);
				}
				return leDao;
			}

			@Override
			protected void onPostExecute(final DaoException poResult) {
				final Fragment loFragment = (Fragment) poFragment;
				final Activity loActivity = loFragment.getActivity();
				// If the fragment is no longer attached to an activity, there is no toast and no
				// refresh.
				if (loActivity == null)
					return;
				if (poResult == null) {
					Toast.makeText(loActivity, R.string.action_delete_done, Toast.LENGTH_SHORT).show();
					poFragment.refreshData();
				} else {
					Toast.makeText(loActivity, poResult.getMessageResource(), Toast.LENGTH_SHORT).show();
				}
			}

		};
		final OnDialogEventListener loOnClose = new OnDialogEventListener() {
			private static final long serialVersionUID = 0L;

			@Override
			public void onEvent(final Activity poActivity, final Dialog poDialog) {
				loDeleteTask.execute();
			}
		};
		// The cast requires poFragment to be a Fragment; the dialog is hosted by its activity.
		DialogFragmentFactory.getInstance().showConfirmDialog(((Fragment) poFragment).getActivity(), R.string.action_delete_title,
				R.string.action_delete_confirm, loOnClose);
	}

	public static final Creator<DeleteItemAction> CREATOR = new Creator<DeleteItemAction>() {

		@Override
		public DeleteItemAction[] newArray(final int piSize) {
			return new DeleteItemAction[piSize];
		}

		@Override
		public DeleteItemAction createFromParcel(final Parcel poParcel) {
			return new DeleteItemAction(poParcel);
		}

	};

	public DeleteItemAction() {
		super();
	}

	protected DeleteItemAction(final Parcel poParcel) {
		super(poParcel);
		// Reads must follow the order used in writeToParcel: base fields first, then cSTarget.
		cSTarget = poParcel.readString();
	}

	@Override
	public void writeToParcel(final Parcel poDest, final int piFlags) {
		super.writeToParcel(poDest, piFlags);
		poDest.writeString(cSTarget);
	}

}
