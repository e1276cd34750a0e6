/*
 * Shows the app's message, error, fatal error, loading, saving, confirmation and missing-function
 * dialogs as dialog fragments, and lets callers dismiss or detect them. getInstance picks, once
 * per process, an implementation built on framework fragments for API 11 and up, or on
 * support-library fragments below that. Most show methods pack the title and message (as text or
 * string resource ids), icon, neutral button label, cancelable flag, listener or function details
 * into a Bundle under fixed keys. They hand that Bundle with a new fragment to displayDialog,
 * which sets the arguments and shows the fragment through the activity's fragment manager. Every
 * dialog is added under the tag "dialog", which is what dismissDialog and isDialogVisible look up.
 * Fatal dialogs may be linked to a target fragment, which decides in FatalMessageDialogFragmentV11
 * whether dismissal finishes the activity or pops the back stack.
 */
package net.soltebex.android.util.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import net.soltebex.android.R;
import net.soltebex.android.util.RequiredFunctionChecker;

/**
 * Picks one of two implementations by API level and keeps it for the life of the process. Below
 * Honeycomb (API 11), dialogs go through the support library, so every Activity passed in must be
 * a FragmentActivity.
 */
public abstract class DialogFragmentFactory implements IDialogFragmentFactory {
	/**
	 * Holds the implementation chosen by the first getInstance call and is null until then.
	 * getInstance is its only writer, so every later call returns that same object.
	 */
	private static DialogFragmentFactory INSTANCE = null;
	
	/**
	 * The test compares the running SDK_INT with 11. On a device reporting 10, the branch creates
	 * DialogFragmentFactoryV4, while 11, 19 or any higher value creates DialogFragmentFactoryV11.
	 * Callers see only the IDialogFragmentFactory interface, so they need not know which fragment
	 * library is in use.
	 */
	public static IDialogFragmentFactory getInstance() {
		// The API level cannot change while the process runs, so the first choice stays valid for
		// all later calls.
		if (INSTANCE == null)
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				INSTANCE = new DialogFragmentFactoryV4();
			else
				INSTANCE = new DialogFragmentFactoryV11();
		
		return INSTANCE;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static class DialogFragmentFactoryV11 extends DialogFragmentFactory {
        /**
         * Package-private, so code in other packages reaches an instance only through getInstance.
         */
        DialogFragmentFactoryV11() {
        }

        @Override
        public void dismissDialog(Activity poActivity) {
    		// Every dialog in this factory is shown under the tag "dialog". This lookup finds
    		// whichever one the fragment manager returns for that tag. If nothing is attached, the
    		// call does nothing.
    		DialogFragment loFragment = (DialogFragment)
				 					poActivity.getFragmentManager().findFragmentByTag("dialog");
    		if (loFragment != null)
    			loFragment.dismiss();
        }

        /**
         * Returns true once a fragment with the "dialog" tag is registered, whether or not its
         * window is drawn yet. Because show commits its transaction asynchronously, a call made
         * right after displayDialog, before the main thread runs pending transactions, can still
         * return false.
         */
        @Override
        public boolean isDialogVisible(Activity poActivity) {
    		return poActivity.getFragmentManager().findFragmentByTag("dialog") != null;
        }

        /**
         * A null poParams leaves the fragment without arguments. Fragments that read
         * getArguments() need a non-null Bundle.
         */
        protected void displayDialog(Activity poActivity,
        							 DialogFragment poFragment, Bundle poParams) {
    		// Arguments are attached before show, because the framework refuses setArguments on a
    		// fragment that is already active.
    		if (poParams != null)
    			poFragment.setArguments(poParams);
    		
    		// The tag passed here must stay "dialog". dismissDialog and isDialogVisible look up
    		// only that tag.
    		poFragment.show(poActivity.getFragmentManager(), "dialog");
        }
        
        /**
         * The caller's Bundle is used as given, with none of the defaults the other overloads add.
         * It must therefore carry keys such as "title", "message" or "cancelable" itself, under
         * the same names the fragment reads.
         */
        @Override
        public void showMessageDialog(Activity poActivity, Bundle poArgs) {
            displayDialog(poActivity, new MessageDialogFragmentV11(), poArgs);
        }

        @Override
        public void showMessageDialog(Activity poActivity,
        					  CharSequence pSTitle, CharSequence pSMessage) {
    		// A null title or message simply leaves its key out of the Bundle. For example,
    		// showMessageDialog(activity, null, "Saved") yields a Bundle holding only "message" =
    		// "Saved" and "cancelable" = true.
    		Bundle loArgs = new Bundle();
    		if (pSTitle != null)
    			loArgs.putCharSequence("title", pSTitle);
    		if (pSMessage != null)
    			loArgs.putCharSequence("message", pSMessage);
    		// Message and confirm dialogs mark themselves cancelable. The error variants leave
    		// that key out.
    		loArgs.putBoolean("cancelable", true);
    		
    		displayDialog(poActivity, new MessageDialogFragmentV11(), loArgs);
        }

        /**
         * Takes the title and message as string resource ids instead of text. For example, passing
         * -1 and R.string.close stores only "message_res_id" and "cancelable" = true, so the
         * dialog gets no title key.
         */
        @Override
        public void showMessageDialog(Activity poActivity,
    									  int piTitleResId, int piMessageResId) {
    		Bundle loArgs = new Bundle();
    		// A resource id of -1 means "none", so the key is omitted rather than stored as -1.
    		if (piTitleResId != -1)
    			loArgs.putInt("title_res_id", piTitleResId);
    		if (piMessageResId != -1)
    			loArgs.putInt("message_res_id", piMessageResId);
    		loArgs.putBoolean("cancelable", true);
    		
    		displayDialog(poActivity, new MessageDialogFragmentV11(), loArgs);
        }

        /**
         * Uses the same fragment class as the message dialogs. The error look comes only from the
         * "icon" and "neutral" keys, so a caller-built Bundle has to supply those itself.
         */
        @Override
        public void showErrorDialog(Activity poActivity, Bundle poArgs) {
            displayDialog(poActivity, new MessageDialogFragmentV11(), poArgs);
        }

        @Override
        public void showErrorDialog(Activity poActivity,
        					 CharSequence pSTitle, CharSequence pSMessage) {
    		// Builds the same title and message keys as showMessageDialog, so the one
    		// MessageDialogFragmentV11 class serves both kinds and tells them apart only by which
    		// keys are present.
    		Bundle loArgs = new Bundle();
    		if (pSTitle != null)
    			loArgs.putCharSequence("title", pSTitle);
    		if (pSMessage != null)
    			loArgs.putCharSequence("message", pSMessage);
    		// Error dialogs use the system alert icon and a single neutral button labelled with
    		// R.string.close. The fatal variants label it with R.string.terminate instead.
    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
    		loArgs.putInt("neutral", R.string.close);
    		
    		displayDialog(poActivity, new MessageDialogFragmentV11(), loArgs);
        }

        @Override
        public void showErrorDialog(Activity poActivity,
    									  int piTitleResId, int piMessageResId) {
    		// Resource-id form: a -1 id is left out just as in showMessageDialog, while the icon
    		// and close label are always added.
    		Bundle loArgs = new Bundle();
    		if (piTitleResId != -1)
    			loArgs.putInt("title_res_id", piTitleResId);
    		if (piMessageResId != -1)
    			loArgs.putInt("message_res_id", piMessageResId);
    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
    		loArgs.putInt("neutral", R.string.close);
    		
    		displayDialog(poActivity, new MessageDialogFragmentV11(), loArgs);
        }

        /**
         * poArgs must not be null here. FatalMessageDialogFragmentV11.onCreateDialog calls
         * getArguments().getBoolean(...) without a null check.
         */
        @Override
        public void showFatalErrorDialog(Activity poActivity, Bundle poArgs) {
            displayDialog(poActivity, new FatalMessageDialogFragmentV11(), poArgs);
        }

        /**
         * Same keys as showErrorDialog apart from the neutral label. What makes the dialog fatal
         * is the FatalMessageDialogFragmentV11 class. No "fatal_on_cancel_only" key is written, so
         * the fragment reads false, and both the neutral button and a cancel lead onDismiss to
         * finish the activity, because no target fragment is set.
         */
        @Override
        public void showFatalErrorDialog(Activity poActivity,
        					 CharSequence pSTitle, CharSequence pSMessage) {
    		Bundle loArgs = new Bundle();
    		if (pSTitle != null)
    			loArgs.putCharSequence("title", pSTitle);
    		if (pSMessage != null)
    			loArgs.putCharSequence("message", pSMessage);
    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
    		loArgs.putInt("neutral", R.string.terminate);
    		
    		displayDialog(poActivity, new FatalMessageDialogFragmentV11(), loArgs);
        }

        @Override
        public void showFatalErrorDialog(Activity poActivity,
									  int piTitleResId, int piMessageResId) {
    		Bundle loArgs = new Bundle();
    		if (piTitleResId != -1)
    			loArgs.putInt("title_res_id", piTitleResId);
    		if (piMessageResId != -1)
    			loArgs.putInt("message_res_id", piMessageResId);
    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
    		loArgs.putInt("neutral", R.string.terminate);
    		
    		displayDialog(poActivity, new FatalMessageDialogFragmentV11(), loArgs);
        }

        /**
         * An Activity is handled by the Activity overload. A framework Fragment becomes the
         * dialog's target, so a fatal dismissal can pop the back stack instead of finishing the
         * activity. Any other object, including a support-library Fragment, shows nothing.
         */
        @Override
        public void showFatalErrorDialog(Object poFragment, Bundle poArgs) {
        	if (poFragment instanceof Activity)
        		showFatalErrorDialog((Activity) poFragment, poArgs);
        	else if (poFragment instanceof Fragment) {
        		// With a target set, FatalMessageDialogFragmentV11.onDismiss no longer finishes
        		// the activity right away. It finishes it only when the activity's back stack
        		// count is 0, and otherwise pops one entry.
        		Fragment loFragment = (Fragment) poFragment;
        		MessageDialogFragmentV11 loDialogFragment = new FatalMessageDialogFragmentV11();
        		// The request code 0 only marks the target relationship. The target is what
        		// FatalMessageDialogFragmentV11.onDismiss checks.
        		loDialogFragment.setTargetFragment(loFragment, 0);
        		
                // The fragment must be attached to an activity. Otherwise getActivity() yields no
                // activity to show the dialog in.
                displayDialog(loFragment.getActivity(), loDialogFragment, poArgs);
        	}
        }

        @Override
        public void showFatalErrorDialog(Object poFragment,
           					 CharSequence pSTitle, CharSequence pSMessage) {
        	// Same dispatch as the Bundle overload. The Bundle is built only in the Fragment
        	// branch, because the Activity overload it delegates to builds its own.
        	if (poFragment instanceof Activity)
        		showFatalErrorDialog((Activity) poFragment, pSTitle, pSMessage);
        	else if (poFragment instanceof Fragment) {
        		Bundle loArgs = new Bundle();
        		if (pSTitle != null)
        			loArgs.putCharSequence("title", pSTitle);
        		if (pSMessage != null)
        			loArgs.putCharSequence("message", pSMessage);
        		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
        		loArgs.putInt("neutral", R.string.terminate);
          		
        		Fragment loFragment = (Fragment) poFragment;
        		MessageDialogFragmentV11 loDialogFragment = new FatalMessageDialogFragmentV11();
        		loDialogFragment.setTargetFragment(loFragment, 0);
        		
                displayDialog(loFragment.getActivity(), loDialogFragment, loArgs);
        	}
        }

        @Override
        public void showFatalErrorDialog(Object poFragment,
    									  int piTitleResId, int piMessageResId) {
        	// Resource-id form of the same dispatch; a -1 id is omitted here as elsewhere, and the
        	// rest matches the text overload.
        	if (poFragment instanceof Activity)
                showFatalErrorDialog((Activity) poFragment,
                					 piTitleResId, piMessageResId);
        	else if (poFragment instanceof Fragment) {
        		Bundle loArgs = new Bundle();
        		if (piTitleResId != -1)
        			loArgs.putInt("title_res_id", piTitleResId);
        		if (piMessageResId != -1)
        			loArgs.putInt("message_res_id", piMessageResId);
        		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
        		loArgs.putInt("neutral", R.string.terminate);
        		
        		Fragment loFragment = (Fragment) poFragment;
        		MessageDialogFragmentV11 loDialogFragment = new FatalMessageDialogFragmentV11();
        		loDialogFragment.setTargetFragment(loFragment, 0);
        		
                displayDialog(loFragment.getActivity(), loDialogFragment, loArgs);
        	}
        }

        /**
         * No Bundle is passed, so the loading fragment starts with null arguments. dismissDialog
         * on the same activity finds it by the shared tag.
         */
        @Override
        public void showLoadingDialog(Activity poActivity) {
            displayDialog(poActivity, new LoadingDialogFragmentV11(), null);
        }

        /**
         * Same path as showLoadingDialog, with SavingDialogFragmentV11 and no arguments.
         */
        @Override
        public void showSavingDialog(Activity poActivity) {
            displayDialog(poActivity, new SavingDialogFragmentV11(), null);
        }

        @Override
        public void showMissingRequiredFunctionDialog(Activity poActivity,
												      RequiredFunctionChecker poChecker,
        											  RequiredFunctionChecker.EFunction pEFunction,
        											  boolean pbIsRequired,
        											  String pSMessage,
        											  String pSRecommendedAction) {
    		// The message can be given only as text, and no title key is written. pEFunction must
    		// be non-null because its toString() is called, while a null message or recommended
    		// action just leaves that key out.
    		Bundle loArgs = new Bundle();
    		if (pSMessage != null)
    			loArgs.putCharSequence("message", pSMessage);
    		// The function is passed by its enum name, so the dialog must map it back through the
    		// same toString() form.
    		loArgs.putString("function", pEFunction.toString());
    		// pbIsRequired is stored as-is under "required".
    		loArgs.putBoolean("required", pbIsRequired);
    		if (pSRecommendedAction != null)
    			loArgs.putString("recommended_action", pSRecommendedAction);
    		
    		displayDialog(poActivity,
    					  new RequiredFunctionCheckerDialogFragmentV11(), loArgs);
        }

        @Override
        public void showMissingRequiredFunctionDialog(Activity poActivity,
												      RequiredFunctionChecker poChecker,
        											  RequiredFunctionChecker.EFunction pEFunction,
        											  boolean pbIsRequired,
        											  int piMessageResId,
        											  String pSRecommendedAction) {
    		// Same keys as the text overload except the message, which comes as a resource id and
    		// is left out for -1.
    		Bundle loArgs = new Bundle();
    		if (piMessageResId != -1)
    			loArgs.putInt("message_res_id", piMessageResId);
    		loArgs.putString("function", pEFunction.toString());
    		loArgs.putBoolean("required", pbIsRequired);
    		if (pSRecommendedAction != null)
    			loArgs.putString("recommended_action", pSRecommendedAction);

    		displayDialog(poActivity,
    					  new RequiredFunctionCheckerDialogFragmentV11(), loArgs);
        }

        /**
         * As with the other Bundle overloads, the caller's Bundle goes straight to
         * ConfirmDialogFragmentV11, so any approved action has to be stored under "onNeutral" by
         * the caller.
         */
        @Override
        public void showConfirmDialog(Activity poActivity, Bundle poArgs) {
            displayDialog(poActivity, new ConfirmDialogFragmentV11(), poArgs);
        }

        @Override
        public void showConfirmDialog(Activity poActivity,
			CharSequence pSTitle, CharSequence pSMessage,
			OnDialogEventListener poApprovedAction) {
    		Bundle loArgs = new Bundle();
    		if (pSTitle != null)
    			loArgs.putCharSequence("title", pSTitle);
    		if (pSMessage != null)
    			loArgs.putCharSequence("message", pSMessage);
    		loArgs.putBoolean("cancelable", true);
    		// The approved action travels in the arguments under "onNeutral". It is therefore kept
    		// with the fragment's arguments when the fragment is recreated, and
    		// OnDialogEventListener has to be Serializable.
    		loArgs.putSerializable("onNeutral", poApprovedAction);
    		
    		displayDialog(poActivity, new ConfirmDialogFragmentV11(), loArgs);
        }

        @Override
        public void showConfirmDialog(Activity poActivity,
        		int piTitleResId, int piMessageResId,
        		OnDialogEventListener poApprovedAction) {
    		// Resource-id form of the confirm dialog. The listener is stored under "onNeutral" the
    		// same way as in the text overload.
    		Bundle loArgs = new Bundle();
    		if (piTitleResId != -1)
    			loArgs.putInt("title_res_id", piTitleResId);
    		if (piMessageResId != -1)
    			loArgs.putInt("message_res_id", piMessageResId);
    		loArgs.putBoolean("cancelable", true);
    		loArgs.putSerializable("onNeutral", poApprovedAction);
    		
    		displayDialog(poActivity, new ConfirmDialogFragmentV11(), loArgs);
        }
	}

	/**
	 * This implementation serves API levels below 11 through the support library. Every Activity
	 * argument is cast to FragmentActivity, so a plain Activity fails with ClassCastException.
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
    protected static class DialogFragmentFactoryV4 extends DialogFragmentFactory {
        /**
         * Package-private like the V11 constructor, leaving getInstance as the way in from other
         * packages.
         */
        DialogFragmentFactoryV4() {
        }

        @Override
        public void dismissDialog(Activity poActivity) {
    		// Uses the support fragment manager. Dialogs shown by the framework manager are
    		// invisible to this lookup, and the reverse holds too.
    		android.support.v4.app.DialogFragment loFragment =
    				(android.support.v4.app.DialogFragment)
				 ((FragmentActivity) poActivity).getSupportFragmentManager()
											    .findFragmentByTag("dialog");
    		if (loFragment != null)
    			loFragment.dismiss();
        }

        /**
         * Same tag test as the V11 version but against the support manager, so it sees only
         * dialogs shown through this class.
         */
        @Override
        public boolean isDialogVisible(Activity poActivity) {
    		return
    			((FragmentActivity) poActivity).getSupportFragmentManager()
    										  .findFragmentByTag("dialog") != null;
        }

        /**
         * Support-library counterpart of the V11 displayDialog: it sets the arguments first, then
         * shows the fragment under "dialog" on the activity's support manager. A null poParams
         * likewise leaves the fragment without arguments.
         */
        protected void displayDialog(Activity poActivity,
        	   android.support.v4.app.DialogFragment poFragment, Bundle poParams) {
    		if (poParams != null)
    			poFragment.setArguments(poParams);
    		
    		poFragment.show(((FragmentActivity) poActivity)
    							.getSupportFragmentManager(), "dialog");
        }
        
        /**
         * The show methods below mirror their V11 namesakes key by key; only the fragment classes
         * and the manager differ. A change to a Bundle key or default therefore has to be made in
         * both classes.
         */
        @Override
        public void showMessageDialog(Activity poActivity, Bundle poArgs) {
            displayDialog(poActivity, new MessageDialogFragmentV4(), poArgs);
        }

        @Override
        public void showMessageDialog(Activity poActivity,
        					  CharSequence pSTitle, CharSequence pSMessage) {
    		Bundle loArgs = new Bundle();
    		if (pSTitle != null)
    			loArgs.putCharSequence("title", pSTitle);
    		if (pSMessage != null)
    			loArgs.putCharSequence("message", pSMessage);
    		loArgs.putBoolean("cancelable", true);
    		
    		displayDialog(poActivity, new MessageDialogFragmentV4(), loArgs);
        }

        @Override
        public void showMessageDialog(Activity poActivity,
			  					  int piTitleResId, int piMessageResId) {
    		Bundle loArgs = new Bundle();
    		if (piTitleResId != -1)
    			loArgs.putInt("title_res_id", piTitleResId);
    		if (piMessageResId != -1)
    			loArgs.putInt("message_res_id", piMessageResId);
    		loArgs.putBoolean("cancelable", true);
    		
    		displayDialog(poActivity, new MessageDialogFragmentV4(), loArgs);
        }

        @Override
        public void showErrorDialog(Activity poActivity, Bundle poArgs) {
            displayDialog(poActivity, new MessageDialogFragmentV4(), poArgs);
        }

        @Override
        public void showErrorDialog(Activity poActivity,
        					 CharSequence pSTitle, CharSequence pSMessage) {
    		Bundle loArgs = new Bundle();
    		if (pSTitle != null)
    			loArgs.putCharSequence("title", pSTitle);
    		if (pSMessage != null)
    			loArgs.putCharSequence("message", pSMessage);
    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
    		loArgs.putInt("neutral", R.string.close);
    		
    		displayDialog(poActivity, new MessageDialogFragmentV4(), loArgs);
        }

        @Override
        public void showErrorDialog(Activity poActivity,
		        				  int piTitleResId, int piMessageResId) {
    		Bundle loArgs = new Bundle();
    		if (piTitleResId != -1)
    			loArgs.putInt("title_res_id", piTitleResId);
    		if (piMessageResId != -1)
    			loArgs.putInt("message_res_id", piMessageResId);
    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
    		loArgs.putInt("neutral", R.string.close);
    		
    		displayDialog(poActivity, new MessageDialogFragmentV4(), loArgs);
        }

        /**
         * The caller's Bundle goes to FatalMessageDialogFragmentV4 unchanged, so it must carry the
         * icon and neutral label itself if the fatal look is wanted.
         */
        @Override
        public void showFatalErrorDialog(Activity poActivity, Bundle poArgs) {
            displayDialog(poActivity, new FatalMessageDialogFragmentV4(), poArgs);
        }

        @Override
        public void showFatalErrorDialog(Activity poActivity,
        					 CharSequence pSTitle, CharSequence pSMessage) {
    		Bundle loArgs = new Bundle();
    		if (pSTitle != null)
    			loArgs.putCharSequence("title", pSTitle);
    		if (pSMessage != null)
    			loArgs.putCharSequence("message", pSMessage);
    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
    		loArgs.putInt("neutral", R.string.terminate);
    		
    		displayDialog(poActivity, new FatalMessageDialogFragmentV4(), loArgs);
        }

        @Override
        public void showFatalErrorDialog(Activity poActivity,
		  						  int piTitleResId, int piMessageResId) {
    		Bundle loArgs = new Bundle();
    		if (piTitleResId != -1)
    			loArgs.putInt("title_res_id", piTitleResId);
    		if (piMessageResId != -1)
    			loArgs.putInt("message_res_id", piMessageResId);
    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
    		loArgs.putInt("neutral", R.string.terminate);
    		
    		displayDialog(poActivity, new FatalMessageDialogFragmentV4(), loArgs);
        }

        /**
         * Only a support-library Fragment is accepted as a target here. A framework Fragment shows
         * nothing.
         */
        @Override
        public void showFatalErrorDialog(Object poFragment, Bundle poArgs) {
        	if (poFragment instanceof Activity)
        		showFatalErrorDialog((Activity) poFragment, poArgs);
        	else if (poFragment instanceof android.support.v4.app.Fragment) {
        		android.support.v4.app.Fragment loFragment =
        					(android.support.v4.app.Fragment) poFragment;
        		FatalMessageDialogFragmentV4 loDialogFragment =
        					new FatalMessageDialogFragmentV4();
        		loDialogFragment.setTargetFragment(loFragment, 0);
        		
                // The fragment must be attached. Its activity is cast to FragmentActivity in
                // displayDialog.
                displayDialog(loFragment.getActivity(), loDialogFragment, poArgs);
        	}
        }

        @Override
        public void showFatalErrorDialog(Object poFragment,
           					 CharSequence pSTitle, CharSequence pSMessage) {
    		// The Fragment branch builds the same Bundle as the Activity overload. It then links
    		// the dialog to the fragment with request code 0 before showing it in that fragment's
    		// activity.
    		if (poFragment instanceof Activity)
     		   showFatalErrorDialog((Activity) poFragment, pSTitle, pSMessage);
        	else if (poFragment instanceof android.support.v4.app.Fragment) {
	    		Bundle loArgs = new Bundle();
	    		if (pSTitle != null)
	    			loArgs.putCharSequence("title", pSTitle);
	    		if (pSMessage != null)
	    			loArgs.putCharSequence("message", pSMessage);
	    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
	    		loArgs.putInt("neutral", R.string.terminate);
	      		
        		android.support.v4.app.Fragment loFragment =
        					(android.support.v4.app.Fragment) poFragment;
        		FatalMessageDialogFragmentV4 loDialogFragment =
        					new FatalMessageDialogFragmentV4();
        		loDialogFragment.setTargetFragment(loFragment, 0);
        		
                displayDialog(loFragment.getActivity(), loDialogFragment, loArgs);
        	}
        }

        @Override
        public void showFatalErrorDialog(final Object poFragment,
								  int piTitleResId, int piMessageResId) {
        	// Resource-id form of the same dispatch; -1 ids are omitted, and the icon and
        	// terminate label are always added.
        	if (poFragment instanceof Activity)
                showFatalErrorDialog((Activity) poFragment,
                					 piTitleResId, piMessageResId);
        	else if (poFragment instanceof android.support.v4.app.Fragment) {
	    		Bundle loArgs = new Bundle();
	    		if (piTitleResId != -1)
	    			loArgs.putInt("title_res_id", piTitleResId);
	    		if (piMessageResId != -1)
	    			loArgs.putInt("message_res_id", piMessageResId);
	    		loArgs.putInt("icon", android.R.drawable.ic_dialog_alert);
	    		loArgs.putInt("neutral", R.string.terminate);
	    		
        		android.support.v4.app.Fragment loFragment =
        					(android.support.v4.app.Fragment) poFragment;
        		FatalMessageDialogFragmentV4 loDialogFragment =
        					new FatalMessageDialogFragmentV4();
        		loDialogFragment.setTargetFragment(loFragment, 0);
        		
                displayDialog(loFragment.getActivity(), loDialogFragment, loArgs);
        	}
        }

        @Override
        public void showLoadingDialog(Activity poActivity) {
            displayDialog(poActivity, new LoadingDialogFragmentV4(), null);
        }

        @Override
        public void showSavingDialog(Activity poActivity) {
            displayDialog(poActivity, new SavingDialogFragmentV4(), null);
        }

	    @Override
	    public void showMissingRequiredFunctionDialog(final Activity poActivity,
	    										   RequiredFunctionChecker poChecker,
	    										   RequiredFunctionChecker.EFunction pEFunction,
	    										   boolean pbIsRequired,
	    										   String pSMessage,
	    										   String pSRecommendedAction) {
			// Same keys as the V11 overload: "message" when given, "function" from
			// pEFunction.toString(), "required", and "recommended_action" when given.
			Bundle loArgs = new Bundle();
			if (pSMessage != null)
				loArgs.putCharSequence("message", pSMessage);
			loArgs.putString("function", pEFunction.toString());
			loArgs.putBoolean("required", pbIsRequired);
			if (pSRecommendedAction != null)
				loArgs.putString("recommended_action", pSRecommendedAction);
	
			// Unlike displayDialog, this path adds the dialog's transaction to the back stack.
			// Pressing back therefore pops the transaction instead of only cancelling the dialog,
			// and the entry adds to the back stack count.
			RequiredFunctionCheckerDialogFragmentV4 loFragment = new RequiredFunctionCheckerDialogFragmentV4();
			// The arguments are set here, before show, while the fragment is still unattached.
			loFragment.setArguments(loArgs);
			// A transaction is begun directly instead of going through displayDialog, so that
			// addToBackStack can be called on it before show commits it.
			FragmentTransaction loTransaction = ((FragmentActivity) poActivity)
									   .getSupportFragmentManager()
									   .beginTransaction();
			loTransaction.addToBackStack(null);
			// The dialog still uses the shared "dialog" tag, so dismissDialog and isDialogVisible
			// cover it.
			loFragment.show(loTransaction, "dialog");
	    }
	
	    @Override
	    public void showMissingRequiredFunctionDialog(final Activity poActivity,
	    										   RequiredFunctionChecker poChecker,
	    										   RequiredFunctionChecker.EFunction pEFunction,
	    										   boolean pbIsRequired,
	    										   int piMessageResId,
	    										   String pSRecommendedAction) {
			// Resource-id variant: -1 leaves "message_res_id" out, and the rest of the Bundle
			// matches the text overload.
			Bundle loArgs = new Bundle();
			if (piMessageResId != -1)
				loArgs.putInt("message_res_id", piMessageResId);
			loArgs.putString("function", pEFunction.toString());
			loArgs.putBoolean("required", pbIsRequired);
			if (pSRecommendedAction != null)
				loArgs.putString("recommended_action", pSRecommendedAction);
	
			// Same back stack transaction as the String overload above.
			RequiredFunctionCheckerDialogFragmentV4 loFragment = new RequiredFunctionCheckerDialogFragmentV4();
			loFragment.setArguments(loArgs);
			FragmentTransaction loTransaction = ((FragmentActivity) poActivity)
									   .getSupportFragmentManager()
									   .beginTransaction();
			loTransaction.addToBackStack(null);
			// show adds the fragment to this transaction and commits it, returning the commit id,
			// which is not kept here.
			loFragment.show(loTransaction, "dialog");
	    }

        @Override
        public void showConfirmDialog(Activity poActivity, Bundle poArgs) {
            displayDialog(poActivity, new ConfirmDialogFragmentV4(), poArgs);
        }

        /**
         * Same keys as the V11 confirm overload, including the approved action under "onNeutral",
         * which therefore has to be Serializable here too.
         */
        @Override
        public void showConfirmDialog(Activity poActivity,
			CharSequence pSTitle, CharSequence pSMessage,
			OnDialogEventListener poApprovedAction) {
    		Bundle loArgs = new Bundle();
    		if (pSTitle != null)
    			loArgs.putCharSequence("title", pSTitle);
    		if (pSMessage != null)
    			loArgs.putCharSequence("message", pSMessage);
    		loArgs.putBoolean("cancelable", true);
    		loArgs.putSerializable("onNeutral", poApprovedAction);
    		
    		displayDialog(poActivity, new ConfirmDialogFragmentV4(), loArgs);
        }

        @Override
        public void showConfirmDialog(Activity poActivity,
        		int piTitleResId, int piMessageResId,
        		OnDialogEventListener poApprovedAction) {
    		Bundle loArgs = new Bundle();
    		if (piTitleResId != -1)
    			loArgs.putInt("title_res_id", piTitleResId);
    		if (piMessageResId != -1)
    			loArgs.putInt("message_res_id", piMessageResId);
    		loArgs.putBoolean("cancelable", true);
    		loArgs.putSerializable("onNeutral", poApprovedAction);
    		
    		displayDialog(poActivity, new ConfirmDialogFragmentV4(), loArgs);
        }
	}
}
