/*
 * Shows a loaded form record as a list of field views and offers a submit action in the action
 * bar. When the record loads, the title is filled in and each form element is turned into a view
 * by the registry layout named by its layout id. Each label, editor and tip sub-view gets a fresh
 * numeric id, stored back on its element. On later record changes each element's fields are bound
 * again, and submitting hands the record to a saver task that runs in the background.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.soltebex.android.action.BaseAction;
import net.soltebex.android.action.IViewGroupAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.app.IActionBarSupportActivity;
import net.soltebex.android.app.tasks.FormRemoteRecordsSaver;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.entities.FormRemoteRecords;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.IViewItemsLayout;
import net.soltebex.android.registry.DiaappRegistry;
import net.soltebex.android.util.Log;
import net.soltebex.android.view.ActionBar;

/**
 * Expects every record it receives to be a FormRemoteRecords, because each handler below casts to
 * it without checking.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class FormRemoteRecordFragmentV4 
           extends RemoteRecordFragmentV4
{
	public static final String RECORDFIELD_TITLE = "title";
	
	/**
	 * Inner class so the click handler can reach the fragment's current view when the saver is
	 * built.
	 */
	public class SubmitAction 
	       extends BaseAction
	    implements IViewGroupAction
	{
		@Override
		public int getId() {
			return R.id.actionid_formsubmit;
		}

		@Override
		public String getLabel() {
			return FormRemoteRecordFragmentV4.this.getString(R.string.formsend_action);
		}
		
		/**
		 * The icon is looked up by resource type and name at run time rather than through a
		 * compiled resource id.
		 */
		public SubmitAction() {
			DiaappApplication loApplication = DiaappApplication.getInstance();
			setDrawable(loApplication
					     .getResources()
					     .getDrawable(loApplication.getResourceConstant("drawable", "ic_menu_submit")));
		}
		
		public SubmitAction(Parcel in) {
			super(in);
		}

		@Override
		public void setupActionView(	ActionBar            poActionBar, 
	             							    Activity             poActivity,
	             								RemoteRecord         poRecord)
		{
			// The action is registered under the hash of the record id. The click handler casts
			// that same record, so it must be a FormRemoteRecords.
			poActionBar.registerAction(	poRecord.getId().hashCode(), 
					                    this, 
					                    true, 
					                    new View.OnClickListener() {
						@Override
						public void onClick(View poView) {
							FormRemoteRecordsSaver loSaver = new FormRemoteRecordsSaver((FormRemoteRecords)poRecord, FormRemoteRecordFragmentV4.this.getView());
							loSaver.execute(new Void[0]);
						}
					});
		};
	}
	
	/**
	 * Built when the fragment is constructed, so the application instance must already exist for
	 * the icon lookup.
	 */
	private final SubmitAction coSubmitAction = new SubmitAction();
	
	@Override
	public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer, Bundle poSavedInstanceState) {
		return poInflater.inflate(R.layout.page_layout_form, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onRecordLoaded(RemoteRecord poRecord) {
		super.onRecordLoaded(poRecord);
		View 		  loView = getView();

		// Casting up front means a record of any other type fails here before any view work.
		FormRemoteRecords loRecords = (FormRemoteRecords)poRecord;
		
		TextView loTitle = (TextView)loView.findViewById(R.id.title);
		if (loTitle != null) {
			// A missing title leaves the view's visibility as the layout set it.
			String lSTitle = poRecord.getFieldValue(RECORDFIELD_TITLE);
			if (lSTitle != null) {
				loTitle.setVisibility(View.VISIBLE);
				loTitle.setText(lSTitle);
			}
			
		}
		
		DiaappRegistry loRegistry = DiaappApplication.getRegistry();
		IViewItemsLayout loDefaultItemsLayout = loRegistry.getViewItemsLayout("formitem");
		ViewGroup loFormWidgetsContainer = (ViewGroup)loView.findViewById(R.id.form_items_container);
		// Clears widgets left by an earlier load so a reload does not add them twice.
		loFormWidgetsContainer.removeAllViews();
		
		int liChildrenCount = loRecords.size();
		// Ids are handed out in order across all elements. If the first element has a label and an
		// editor, they get 1000 and 1001, and the next element starts at 1002.
		int liNextId        = 1000;
		for (int i=0; i<liChildrenCount; i++) {
			
			FormRemoteRecord loFormElt 	= loRecords.getRecord(i);
			String           lSLayoutId = loFormElt.getLayoutId();
            IViewItemsLayout loLayout   = "formitem".equals(lSLayoutId) ? loDefaultItemsLayout : loRegistry.getViewItemsLayout(lSLayoutId);
			
			// An element whose layout is not registered is logged and skipped, so later ids shift
			// down.
			if (loLayout == null) {
				Log.e("DiaAppLib", "Missing form item layout " + lSLayoutId + " - ignoring field");
				continue;
			}
			
			View	loFormEltView = loLayout.getView(getActivity(), loFormElt);
			if (loFormEltView == null) continue;
			
			View 	loTempView = loFormEltView.findViewById(R.id.label);
			
			if (loTempView != null) {
				loTempView.setId(liNextId);
				// Saves the new id under the original resource id, so later code can find this
				// element's view among the others in the shared container.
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
			
			if (loFormEltView instanceof LinearLayout) {
				LinearLayout loLinearLayout = (LinearLayout)loFormEltView;
				
				// A vertical layout with no background only groups its children, so they are moved
				// straight into the container. Index 0 is read each time because removing a child
				// shifts the rest down.
				if (	(loLinearLayout.getOrientation() == LinearLayout.VERTICAL) && (loLinearLayout.getBackground() == null)
					){
					while (loLinearLayout.getChildCount() > 0) {
						View loChild = loLinearLayout.getChildAt(0);
						loLinearLayout.removeView(loChild);
						loFormWidgetsContainer.addView(loChild);
					}
				}
				else loFormWidgetsContainer.addView(loFormEltView);
			}
			else loFormWidgetsContainer.addView(loFormEltView);
		}
	}

	@Override
	public void onRecordChanged(RemoteRecord poRemoteRecord) {
		super.onRecordChanged(poRemoteRecord);
		
		DiaappRegistry      loRegistry           = DiaappApplication.getRegistry();
		IViewItemsLayout    loDefaultItemsLayout = loRegistry.getViewItemsLayout("formitem");
		View                loView               = getView();
		FormRemoteRecords	loRecords            = (FormRemoteRecords)poRemoteRecord;
		ViewGroup           loFormWidgetsContainer      = (ViewGroup)loView.findViewById(R.id.form_items_container);
		
		// Walks elements last to first and binds each against the whole container, skipping those
		// without a layout.
		for (int i=loRecords.size(); i-- > 0;) {
			FormRemoteRecord loFormElt 	= loRecords.getRecord(i);
			String           lSLayoutId = loFormElt.getLayoutId();
            IViewItemsLayout loLayout  = "formitem".equals(lSLayoutId) ? loDefaultItemsLayout : loRegistry.getViewItemsLayout(lSLayoutId);
			if (loLayout == null) continue;
			
			loLayout.bindFields(loFormWidgetsContainer, loRecords, loFormElt);
		}
	}

	@Override
	public void setupActions() {
		
		// Actions are only set up once a record is loaded. The parent's actions are skipped until
		// then too.
		RemoteRecord loRecord = coLoaderCallbacks.getRecord();
		if (loRecord != null) {
			// The hosting activity must implement IActionBarSupportActivity, or this cast fails.
			ActionBar loSupportBar = ((IActionBarSupportActivity)getActivity()).getSupportActionBar();
			if (loSupportBar != null) coSubmitAction.setupActionView(loSupportBar, getActivity(), loRecord);
			super.setupActions();
		}
	}

	@Override
	public boolean onBackPressed() {
		// As the V11 fragment: every field of a loaded form is cancelled, last first, and back
		// goes on.
		FormRemoteRecords loRecords = (FormRemoteRecords)coLoaderCallbacks.getRecord();
		if (loRecords != null) {
			for (int i=loRecords.size(); i-- > 0;) {
				loRecords.getRecord(i).cancel();
			}
		}
		return false;
	}

}
