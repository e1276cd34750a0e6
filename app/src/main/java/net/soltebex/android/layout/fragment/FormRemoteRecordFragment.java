/*
 * Builds a form page from a FormRemoteRecords collection. For each element, the registry supplies
 * the items layout matching its layout id, with formitem as the default, and that layout produces
 * views that are stacked in one shared container. onRecordLoaded rebuilds that container and gives
 * the label, editor and tip views fresh IDs that each element records. onRecordChanged later
 * rebinds every element through the same layouts without recreating any views, so the container
 * must already hold views from a load. The options menu adds a submit action that passes the
 * current record and root view to FormRemoteRecordsSaver, and the back key cancels every field.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.tasks.FormRemoteRecordsSaver;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.entities.FormRemoteRecords;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.IViewItemsLayout;
import net.soltebex.android.registry.DiaappRegistry;
import net.soltebex.android.util.Log;

/**
 * A page layout which is made to provide an automatic way to browse, fill and check any list of fields.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FormRemoteRecordFragment extends RemoteRecordFragment {
    public static final String RECORDFIELD_TITLE = "title";

    @Override
    public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle savedInstanceState) {
        // The view is inflated without the container, leaving the fragment manager to attach it.
        return (poInflater.inflate(R.layout.page_layout_form, null));
    }

    /**
     * Once the whole form bean is downloaded, all fields loaded are redirected to their item layout manager to be
     * linked. Please note that if any of the item layout is missing, the field is skipped and an error is logged,
     * so it will not appear as expected.
     *
     * @param poRemoteRecord The remote bean, a {@link FormRemoteRecords}, which contains all hierarchy of fields to add.
     */
    @Override
    public void onRecordLoaded(RemoteRecord poRemoteRecord) {
        super.onRecordLoaded(poRemoteRecord);
        View                    loView = getView();
        // The loader must deliver a FormRemoteRecords here; any other record type makes this cast
        // throw ClassCastException.
        FormRemoteRecords    loRecords = (FormRemoteRecords)poRemoteRecord;
        // Set a title if available
        TextView    loTitle = (TextView)loView.findViewById(R.id.title);
        if (loTitle != null) {
            String  lSTitle = loRecords.getFieldValue(RECORDFIELD_TITLE);
            // Without a title field, the title view keeps whatever visibility the layout file
            // gives it.
            if (lSTitle != null) {
                loTitle.setVisibility(View.VISIBLE);
                loTitle.setText(lSTitle);
            }
        }
        DiaappRegistry loRegistry = DiaappApplication.getRegistry();
        // The default layout is fetched once and then reused for every element whose layout id is
        // formitem.
        IViewItemsLayout loDefaultItemsLayout = loRegistry.getViewItemsLayout("formitem");
        ViewGroup   loFormWidgetsContainer = (ViewGroup)loView.findViewById(R.id.form_items_container);
        // Clearing first means that a second load replaces the form instead of appending a second
        // copy of every field.
        loFormWidgetsContainer.removeAllViews();
        // IDs start at 1000 and rise by one for each label, editor or tip found across all
        // elements. For example, if the first element has a label and an editor, they get 1000 and
        // 1001, and a second element's label then gets 1002.
        int i, liNextId = 1000;
        int liChildrenCount = loRecords.size();
        for (i = 0; i < liChildrenCount; i++) {
            FormRemoteRecord    loFormElt = loRecords.getRecord(i);
            IViewItemsLayout    loLayout = null;
            String  lSLayoutId = loFormElt.getLayoutId();
            if ("formitem".equals(lSLayoutId)) {
                loLayout = loDefaultItemsLayout;
            } else {
                loLayout = loRegistry.getViewItemsLayout(lSLayoutId);
            }
            if (loLayout == null) {
                // The element only gets a log entry and no views, so its field is absent from the
                // form.
                Log.e("DiaAppLib", "Missing form item layout " + lSLayoutId + " - ignoring field");
            } else {
                View    loFormEltView = loLayout.getView(getActivity(), loFormElt);
                if (loFormEltView != null) {
                    // The following allocates IDs to things in the layout which
                    // came into play here ...
                    View    loTempView = loFormEltView.findViewById(R.id.label);
                    if (loTempView != null) {
                        loTempView.setId(liNextId);
                        // Every item layout reuses R.id.label, R.id.editor and R.id.tip, so each
                        // element records which new ID replaced each resource ID. This keeps views
                        // from different elements from sharing one ID inside the shared container.
                        loFormElt.setViewId(R.id.label, liNextId++);
                    }
                    loTempView = loFormEltView.findViewById(R.id.editor);
                    if (loTempView != null) {
                        loTempView.setId(liNextId);
                        loFormElt.setViewId(R.id.editor, liNextId++);
                    }
                    loTempView = loFormEltView.findViewById(R.id.tip);
                    if (loTempView != null) {
                        loTempView.setId(liNextId);
                        loFormElt.setViewId(R.id.tip, liNextId++);
                    }
                    // Try to remove the view filler if any
                    if (loFormEltView instanceof LinearLayout) {
                        LinearLayout    loLinearLayout = (LinearLayout) loFormEltView;
                        // A vertical LinearLayout without a background only stacks its children,
                        // so they are moved straight into the container and the wrapper is
                        // dropped. Any other item view is added as a whole.
                        if ((loLinearLayout.getOrientation() == LinearLayout.VERTICAL) && (loLinearLayout.getBackground() == null)) {
                            // Taking child 0 each time works because every removal shifts the
                            // remaining children down. A child must also leave its old parent
                            // before addView will accept it.
                            while (loLinearLayout.getChildCount() > 0) {
                                loTempView = loLinearLayout.getChildAt(0);
                                loLinearLayout.removeView(loTempView);
                                loFormWidgetsContainer.addView(loTempView);
                            }
                        } else {
                            loFormWidgetsContainer.addView(loFormEltView);
                        }
                    } else {
                        loFormWidgetsContainer.addView(loFormEltView);
                    }
                }
            }
        }
    }

    @Override
    public void onRecordChanged(RemoteRecord poRemoteRecord) {
        super.onRecordChanged(poRemoteRecord);
        DiaappRegistry loRegistry = DiaappApplication.getRegistry();
        IViewItemsLayout loDefaultItemsLayout = loRegistry.getViewItemsLayout("formitem");
        View                        loView = getView();
        FormRemoteRecords        loRecords = (FormRemoteRecords)poRemoteRecord;
        // The container is expected to hold the views built by onRecordLoaded, because nothing is
        // inflated or added here.
        ViewGroup   loFormWidgetsContainer = (ViewGroup)loView.findViewById(R.id.form_items_container);
        int i = loRecords.size();
        // Elements are visited from last to first. An element with no registered layout is skipped
        // without a log entry, unlike on load.
        while (--i >= 0) {
            FormRemoteRecord    loFormElt = loRecords.getRecord(i);
            IViewItemsLayout    loLayout = null;
            String  lSLayoutId = loFormElt.getLayoutId();
            if ("formitem".equals(lSLayoutId)) {
                loLayout = loDefaultItemsLayout;
            } else {
                loLayout = loRegistry.getViewItemsLayout(lSLayoutId);
            }
            if (loLayout != null) {
                loLayout.bindFields(loFormWidgetsContainer, loRecords, loFormElt);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu poMenu) {
        super.onPrepareOptionsMenu(poMenu);
        // Removing the item before adding it again keeps repeated menu preparation from stacking
        // duplicate submit actions.
        poMenu.removeItem(R.id.actionid_formsubmit);
        MenuItem    loSendItem = poMenu.add(Menu.NONE,
                R.id.actionid_formsubmit,
                Menu.FIRST | Menu.CATEGORY_CONTAINER,
                R.string.formsend_action);
        loSendItem.setIcon(R.drawable.ic_menu_submit);
        // The submit action is always placed on the action bar and shows its text label.
        loSendItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        loSendItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem aoMenuItem) {
                // The record is read at click time, so the saver receives whatever record
                // coLoaderCallbacks holds at that moment, together with the fragment's root view.
                FormRemoteRecordsSaver loSender = new FormRemoteRecordsSaver((FormRemoteRecords)coLoaderCallbacks.getRecord(),
                        getView());
                loSender.execute();
                // Returning true marks the click as handled.
                return (true);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        FormRemoteRecords    loRecords = (FormRemoteRecords)coLoaderCallbacks.getRecord();
        // Before any record has loaded there is nothing to cancel.
        if (loRecords != null) {
            // Cancel every field of the form, last one first
            int i = loRecords.size();
            while (--i >= 0) {
                // Each form element's cancel is called in turn, starting from the last element.
                loRecords.getRecord(i).cancel();
            }
        }
        // Back button event is not consumed
        return (false);
    }

}
