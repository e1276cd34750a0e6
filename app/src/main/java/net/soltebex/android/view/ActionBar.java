package net.soltebex.android.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import net.soltebex.android.R;
import net.soltebex.android.action.BaseAction;
import net.soltebex.android.action.IAction;
import net.soltebex.android.action.IDropDownAction;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.util.Toolkit;

/**
 * Gathers methods and helpers to define a Soltebex ActionBar replacement view,
 * built from a customized layout.
 *
 * Resources are defined in res/values as follow : 
 * - actionbar_compat_button_width : width (=> height) of the action buttons 
 * - actionbar_compat_button_home_width : width (=> height) of the home button 
 *  
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class ActionBar {
	/**
	 * Stays null until setupActionBar finds the title layout. The other methods use null here to
	 * mean that the views are not built yet.
	 */
	private LinearLayout coActionsContainer;
	private CharSequence cSTitle;
	private CharSequence cSSubTitle;
	Activity coActivity;

	/**
	 * Buttons registered before setup wait here. The list is null when there are none.
	 */
	private ArrayList<View> coPendingActions;

	/**
	 * Constructor
	 * 
	 * @param poActivity
	 *            activity whose actionbar to manage
	 */
	public ActionBar(Activity poActivity) {
		coActivity = poActivity;
		// requestWindowFeature must run before the activity's content view is set, so build this
		// object before setContentView.
		poActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	/**
	 * Inflates the layout and creates related views behaviors.
	 */
	public void setupActionBar() {
		// If the custom title layout is not found below, nothing is built, the container stays
		// null and actions stay pending.
		coActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_v4);
		ViewGroup loActionBarRoot = (ViewGroup) coActivity.findViewById(R.id.actionbar_v4);

		if (loActionBarRoot != null) {
			ImageButton loHomeButton = new ImageButton(coActivity, null, R.attr.actionbarCompatItemHomeStyle);
			int liPadding = Toolkit.getDipToPixels(6);
			loHomeButton.setPadding(liPadding, liPadding, liPadding, liPadding);
			loHomeButton.setLayoutParams(new LayoutParams((int) coActivity.getResources().getDimension(R.dimen.actionbar_compat_button_home_width), LayoutParams.MATCH_PARENT));
			loHomeButton.setImageResource(R.drawable.ic_home);
			loHomeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Uses whatever title was set before setup, which may be null.
			loHomeButton.setContentDescription(cSTitle);
			loHomeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View poView) {
					DiaappApplication.getMenuManager().onHomeMenuItemSelected(coActivity);
				}
			});
			loActionBarRoot.addView(loHomeButton);

			TextView loTitleText = new TextView(coActivity, null, R.attr.actionbarCompatTitleStyle);
			// Falls back to the activity title when no title was set.
			loTitleText.setText(cSTitle == null ? coActivity.getTitle() : cSTitle);
			loTitleText.setId(R.id.actionbar_compat_title);
			// Zero width with weight 1. The same params go to the title area and the actions
			// container, so each takes an equal share of the width left after the home button.
			LinearLayout.LayoutParams loSpringLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			loSpringLayoutParams.weight = 1;
			// The subtitle view exists only if a subtitle was set before setup. Otherwise a later
			// setSubTitle only stores the text.
			if (cSSubTitle == null) {
				loTitleText.setLayoutParams(loSpringLayoutParams);
				loActionBarRoot.addView(loTitleText);
			} else {
				LinearLayout loTitleContainer = new LinearLayout(coActivity);
				loTitleContainer.setOrientation(LinearLayout.VERTICAL);
				loTitleContainer.setLayoutParams(loSpringLayoutParams);
				loActionBarRoot.addView(loTitleContainer);

				// Zero height with weight 1, shared by title and subtitle, so they split the
				// container height equally.
				LinearLayout.LayoutParams loSpringTitlesLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
				loSpringTitlesLayoutParams.weight = 1;
				loTitleText.setLayoutParams(loSpringTitlesLayoutParams);
				loTitleContainer.addView(loTitleText);
				TextView loSubtitleText = new TextView(coActivity, null, R.attr.actionbarCompatSubtitleStyle);
				loSubtitleText.setLayoutParams(loSpringTitlesLayoutParams);
				loSubtitleText.setText(cSSubTitle);
				loSubtitleText.setId(R.id.actionbar_compat_subtitle);
				loTitleContainer.addView(loSubtitleText);
			}

			coActionsContainer = new LinearLayout(coActivity);
			coActionsContainer.setLayoutParams(loSpringLayoutParams);
			// Keeps the buttons against the right end.
			coActionsContainer.setGravity(Gravity.RIGHT);
			loActionBarRoot.addView(coActionsContainer);

			if (coPendingActions != null) {
				// Pending views are appended from last to first, so registrations A, B, C show as
				// C, B, A.
				for (int liCount = coPendingActions.size(); liCount-- > 0;) {
					coActionsContainer.addView(coPendingActions.get(liCount));
				}
				// Cleared so the same views are not added a second time.
				coPendingActions = null;
			}
		}
	}

	/**
	 * Set actionbar title text.
	 * 
	 * @param pSTitle
	 *            title to put in ABCompat
	 */
	public void setTitle(CharSequence pSTitle) {
		cSTitle = pSTitle;
		// Before setup the text is only stored, and setupActionBar applies it.
		if (coActionsContainer != null) {
			TextView loView = (TextView) coActivity.findViewById(R.id.actionbar_compat_title);
			if (loView != null) {
				loView.setText(pSTitle);
			}
		}
	}

	/**
	 * Set actionbar sub title text.
	 * 
	 * @param pSSubTitle
	 *            sub title to put in ABCompat
	 */
	public void setSubTitle(CharSequence pSSubTitle) {
		cSSubTitle = pSSubTitle;
		if (coActionsContainer != null) {
			TextView loView = (TextView) coActivity.findViewById(R.id.actionbar_compat_subtitle);
			if (loView != null) {
				loView.setText(pSSubTitle);
			}
		}
	}

	/**
	 * Set actionbar title and subTitle text in one set.
	 * 
	 * @param pSTitle
	 *            title to put in ABCompat
	 * @param pSSubTitle
	 *            sub title to put in ABCompat
	 */
	public void setTitleAndSubTitle(CharSequence pSTitle, CharSequence pSSubTitle) {
		TextView loView = (TextView) coActivity.findViewById(R.id.actionbar_compat_title);
		if (loView != null) {
			if (pSTitle == null) {
				loView.setVisibility(View.GONE);
			} else {
				loView.setVisibility(View.VISIBLE);
			}

			if (pSSubTitle == null) {
				loView.setText(pSTitle);
			} else {
				// Title and subtitle share one TextView, split by a newline. The small style spans
				// only the title characters, for example 0 to 4 for "Home". pSTitle must be
				// non-null here.
				SpannableStringBuilder lSBuilder = new SpannableStringBuilder();
				lSBuilder.append(pSTitle).append('\n').append(pSSubTitle);
				lSBuilder.setSpan(new TextAppearanceSpan(coActivity, R.style.Soltebex_Common_TextSmall), 0, pSTitle.length(), 0);
				loView.setText(lSBuilder);
			}
		}
		cSTitle = pSTitle;
		cSSubTitle = pSSubTitle;
	}

	/**
	 * Remove all actions set in this actionbar. 2 scenarios are managed here. -
	 * Views are not created for the time being. Pending actions are stored as
	 * View instances saved in coPendingActions. Deletion is performed
	 * by the nullifying of this ArrayList. - Views are already created. Just
	 * remove them from activity.
	 */
	public void removeActions() {
		if (coActionsContainer != null) {
			coActionsContainer.removeAllViews();
		}
		coPendingActions = null;
	}

	/**
	 * Add a button for an action. Adds the button at the end of the actionbar.
	 * May be added as pending is views are not created. Otherwise adds it
	 * immediately to activity.
	 * 
	 * @param piImageContext
	 *            as defined in BaseAction
	 * @param poAction
	 *            action to bind
	 * @param pbVisible
	 *            boolean to add button or not
	 * @param poClickListener
	 *            listener called when the button is clicked
	 * 
	 * @return created view (or null if not visible or already in the container)
	 */
	public View registerAction(int piImageContext, IAction poAction, boolean pbVisible, OnClickListener poClickListener) {
		View loView = null;
		if (pbVisible) {
			// Before setup the view is buffered, and duplicates are not checked at that point.
			if (coActionsContainer == null) {
				if (coPendingActions == null) {
					coPendingActions = new ArrayList<View>();
				}
				loView = createActionButton(piImageContext, poAction, poClickListener);
				coPendingActions.add(loView);
			} else {
				// Quick check : do not re-add a view if it's already in the
				// container
				if (coActionsContainer.findViewById(poAction.getId()) == null) {
					loView = createActionButton(piImageContext, poAction, poClickListener);
					coActionsContainer.addView(loView);
				}

			}
		}
		return loView;
	}

	// Instantiate a new view (spinner for drop down actions, button otherwise)
	// associated with a particular action
	private View createActionButton(int piImageContext, IAction poAction, OnClickListener poClickListener) {
		View loRet;

		if (poAction instanceof IDropDownAction) {
			// Create the spinner :
			// 1/ Retrieve item data from IDropDownAction.getChoices()
			IDropDownAction loDDAction = (IDropDownAction) poAction;
			// Each choice row needs at least two entries. The first two are passed to SpinnerItem.
			String[][] laSChoices = loDDAction.getChoices();
			SpinnerItem[] laoItems = new SpinnerItem[laSChoices.length];
			for (int liCount = laSChoices.length; liCount-- > 0;) {
				laoItems[liCount] = new SpinnerItem(laSChoices[liCount][0], laSChoices[liCount][1]);
			}

			// 2/ Instantiate the spinner layout
			LayoutInflater loInflater = (LayoutInflater) coActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent. Only the spinner is returned.
			View loRootView = loInflater.inflate(R.layout.actionbar_v4_spinneritem, null);

			Spinner loSpinner = (Spinner) loRootView.findViewById(R.id.ab_spinner);
			// The action id replaces the layout id so registerAction's duplicate check can find
			// it.
			loSpinner.setId(poAction.getId());
			// Drop-down actions must also extend BaseAction, or this cast throws
			// ClassCastException.
			ActionBarItemSpinnerArrayAdapter loAdapter = new ActionBarItemSpinnerArrayAdapter(coActivity, ((BaseAction) poAction).getIconRes(), laoItems);
			loSpinner.setAdapter(loAdapter);
			// The action itself receives selection events.
			loSpinner.setOnItemSelectedListener(loDDAction);
			loRet = loSpinner;
		} else {
			ImageButton loActionButton = new ImageButton(coActivity, null, R.attr.actionbarCompatItemStyle);
			loActionButton.setId(poAction.getId());
			// The same width is used as the button's width and as both drawable dimensions.
			int liWidth = ((int) (coActivity.getResources().getDimension(R.dimen.actionbar_compat_button_width)));
			loActionButton.setLayoutParams(new LinearLayout.LayoutParams(liWidth, LayoutParams.MATCH_PARENT));
			// Actions that are not BaseAction get a button with no image.
			if (poAction instanceof BaseAction) {
				((BaseAction) poAction).loadDrawableInImageButton(piImageContext, loActionButton, liWidth, liWidth);
			}

			loActionButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			loActionButton.setContentDescription(poAction.getLabel());
			loActionButton.setOnClickListener(poClickListener);
			loRet = loActionButton;
		}
		return loRet;
	}
}
