/*
 * Adds a delete entry for the record's target to an action-bar menu and deletes that target after
 * the user confirms. setupActionMenuItem resolves the target URL, replaces any item with the same
 * id, picks an icon size from screen density and attaches a click listener. A click opens a
 * confirmation dialog. Confirming runs a background task that finds the record's DAO and deletes
 * the URL, then on the UI thread either toasts success and finishes the activity, or toasts the
 * error.
 */
package net.soltebex.android.action;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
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
import net.soltebex.android.util.Log;
import net.soltebex.android.util.Toolkit;
import net.soltebex.android.util.dialog.DialogFragmentFactory;
import net.soltebex.android.util.dialog.IDialogFragmentFactory;

/**
 * Objet réalisant la suppression d'un item, après confirmation de l'utilisateur.
 * @see IActionBarAction
 * @see IAction
 * @see IDialogFragmentFactory
 * @see IRemoteRecordDao
 * @see Dialog
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DeleteActionV11 extends BaseDeleteAction implements IActionBarAction {

    /** Champ utilisé lors de la déssérialisation. */
    public static final Parcelable.Creator<DeleteActionV11> CREATOR = new Parcelable.Creator<DeleteActionV11>() {
        @Override
        public DeleteActionV11 createFromParcel(final Parcel poParcel) {
            return new DeleteActionV11(poParcel);
        }

        @Override
        public DeleteActionV11[] newArray(final int piSize) {
            return new DeleteActionV11[piSize];
        }
    };

    /** Constructeur par défaut du <b>DeleteActionV11</b> ne réalisant aucun traitement. */
    public DeleteActionV11() {
        super();
    }

    /**
     * Constructeur par déssérialisation du <b>DeleteActionV11</b>.
     * @param mSource Parcelle source contenant les informations sérialisées.
     */
    protected DeleteActionV11(final Parcel mSource) {
        super(mSource);
    }

    /** {@inheritDoc} */
    @Override
    public void setupActionMenuItem(final Context poContext, final Menu poMenu, final int piOrder,
                                    final RemoteRecord poRecord) {

        try {
            // getTarget resolves the target against the record id's URL, reading it from a record
            // field when it starts with "field:". A malformed result throws here, before the menu
            // is touched.
            final URL loDeleteURL = getTarget(poRecord);
            // The item id comes from the URL's hash, so repeated setup calls for the same target
            // remove the old item first instead of adding a duplicate.
            final int liId = loDeleteURL.hashCode();
            poMenu.removeItem(liId);

            MenuItem loActionItem;
            final String lSTitle = getLabel();

            // With no configured label, the title falls back to the default delete string
            // resource.
            if (lSTitle == null) {
                // ORing with CATEGORY_CONTAINER puts the item in the container category while
                // piOrder still sets its position inside that category.
                loActionItem = poMenu.add(0, liId, (Menu.CATEGORY_CONTAINER | piOrder), R.string.action_delete);
            } else {
                loActionItem = poMenu.add(0, liId, (Menu.CATEGORY_CONTAINER | piOrder), lSTitle);
            }

            final int liSize;
            // Icon edge depends on density: high gives 36dp, medium 24dp, low 18dp, and any other
            // density (extra-high, for instance) 48dp. Each is converted to pixels and used for
            // both width and height.
            switch (Toolkit.getDensity()) {
                case DisplayMetrics.DENSITY_HIGH:
                    liSize = Toolkit.getDipToPixels(36f);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    liSize = Toolkit.getDipToPixels(24f);
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    liSize = Toolkit.getDipToPixels(18f);
                    break;
                default:
                    liSize = Toolkit.getDipToPixels(48f);
                    break;
            }

            // The record id's hash is passed as the int context. The set drawable wins, then the
            // resource id, and only then is the image URI loaded at liSize by liSize.
            loadDrawableInActionMenuItem(
                    poRecord.getId().hashCode(), loActionItem, liSize, liSize);
            loActionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            // Each confirmation runs a new task (an AsyncTask may be executed only once). Deletion
            // starts only once the confirmation listener fires.
            class DeleteTask extends AsyncTask<Void, Void, DaoException> {

                @Override
                protected DaoException doInBackground(final Void... poParams) {
                    DaoException leDaoException;
                    // The DAO is looked up by the record's id. A missing DAO becomes an
                    // internal-error exception that is returned, not thrown.
                    final IRemoteRecordDao loDao = DiaappApplication.getRegistry().getDaoById(poRecord.getId());

                    if (loDao == null) {
                        leDaoException = new DaoException(R.string.error_internal);
                    } else {
                        try {
                            loDao.deleteRecord(loDeleteURL.toString());
                            leDaoException = null;
                        } catch (DaoException ex) {
                            // Failures are logged and returned, so onPostExecute can report them
                            // on the UI thread.
                            leDaoException = ex;
                            Log.e("DiaAppLib",
                                    "Impossible de supprimer l'élément §"
                                            + " (Raison : §)",
                                    loDeleteURL.toString(), leDaoException.toString());
                        }
                    }
                    return leDaoException;
                }

                @Override
                protected void onPostExecute(final DaoException poResult) {
                    // Pas d'exception ? Cela signifie que la suppression s'est bien déroulée.
                    if (poResult == null) {
                        // Success closes the screen of the deleted record. poContext is cast to
                        // Activity here, so it must be one.
                        Toast.makeText(poContext, R.string.action_delete_done, Toast.LENGTH_SHORT).show();
                        ((Activity) poContext).finish();
                    // ... il y a une exception, on affiche le message associé.
                    } else {
                        // The toast shows the string resource carried by the returned
                        // DaoException.
                        Toast.makeText(poContext, poResult.getMessageResource(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            loActionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(final MenuItem poItem) {

                    // Gestionnaire de confirmation de la suppression.
                    final IDialogFragmentFactory.OnDialogEventListener loOnClose =
                            new IDialogFragmentFactory.OnDialogEventListener() {
                        /** Identifiant de sérialisation. */
                        private static final long serialVersionUID = 0L;

                        @Override
                        public void onEvent(final Activity poActivity, final Dialog poDialog) {
                            // Si l'utilisateur confirme...
                            new DeleteTask().execute();
                        }
                    };

                    // Affichage de la boite de dialogue pour la confirmation.
                    DialogFragmentFactory.getInstance().showConfirmDialog(
                        (Activity) poContext, R.string.action_delete_title, R.string.action_delete_confirm, loOnClose);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        } catch (MalformedURLException leURL) {
            // When the target is malformed, the failure is only logged, and no menu item is
            // removed or added.
            Log.e("DiaAppLib", "Invalid delete action target : " + cSTarget, leURL);
        }
    }

} // Fin de la classe DeleteActionV11.
