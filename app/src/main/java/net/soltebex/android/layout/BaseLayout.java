package net.soltebex.android.layout;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.entities.AdSubRemoteRecords;
import net.soltebex.android.entities.EFieldType;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.registry.DiaappRegistry;

/**
 * Gives functionalities to be able to easily manipulate views. This is
 * especially used by {@link BasePageLayout}.
 */
public abstract class BaseLayout implements ILayout {

	protected String[] getFieldsId() {
		return new String[0];
	}
	
	protected int[] getFieldsResources() {
		return new int[0];
	}
	
	/**
	 * Replaces a view with a new view which is usually used to represent a
	 * record field.
	 * 
	 * @param poParent
	 *            : the layout which is able to contain the old view we want to
	 *            remove
	 * @param piId
	 *            : the id of the old view inside the parent
	 * @param pEType
	 *            : the type of the value which is going to be formated inside
	 *            the view
	 * @param poContext
	 *            : the context of the application
	 * @see #replaceFieldView(View, int, EFieldType, int, Context)
	 */
	protected static void replaceFieldView(View poParent, int piId, EFieldType pEType, Context poContext) {
		replaceFieldView(poParent, piId, pEType, -1, poContext);
	}

	/**
	 * Replaces a view with a new view which is usually used to represent a
	 * record field.
	 * 
	 * @param poParent
	 *            : the layout which is able to contain the old view we want to
	 *            remove
	 * @param piId
	 *            : the id of the old view inside the parent
	 * @param pEType
	 *            : the type of the value which is going to be formated inside
	 *            the view
	 * @param piAppearanceResId
	 *            : reference to an appearance resource on application (usually
	 *            defined inside the "styles.xml" file. If -1, it does not try
	 *            to apply a special appearance to the text field
	 * @param poContext
	 *            : the context of the application
	 */
	protected static void replaceFieldView(View poParent, int piId, EFieldType pEType, int piAppearanceResId, Context poContext) {
		// Nothing happens when the id is not found under poParent or when that view has no parent.
		View loViewToReplace = poParent.findViewById(piId);
		if (loViewToReplace != null) {
			ViewGroup loImmediateParent = (ViewGroup) loViewToReplace.getParent();
			if (loImmediateParent != null) {
				// Layout params and child index come from the old view, so the new view takes the
				// same slot and size in the same parent.
				ViewGroup.LayoutParams loParams = loViewToReplace.getLayoutParams();
				int liIndex = loImmediateParent.indexOfChild(loViewToReplace);
				loImmediateParent.removeViewAt(liIndex);

				View loNewLayout = createFieldView(piId, pEType, piAppearanceResId, poContext);
				loNewLayout.setLayoutParams(loParams);
				loImmediateParent.addView(loNewLayout, liIndex);
			}
		}
	}

	/**
	 * Creates a new text view which is used by default (no appearance on this
	 * text view) to represent data for a record field.
	 * 
	 * @param piId
	 *            : final id of the text view (this is the id used to fill the
	 *            view with the {@link #fillView(View, RemoteRecord, String)}
	 *            method
	 * @param pEType
	 *            : the type of value which is going to be formated inside the
	 *            view
	 * @param poContext
	 * @return the new text view
	 */
	protected static View createFieldView(int piId, EFieldType pEType, Context poContext) {
		return createFieldView(piId, pEType, -1, poContext);
	}

	/**
	 * Creates a new text view which is used by default to represent data for a
	 * record field.
	 * 
	 * @param piId
	 *            : final id of the text view (this is the id used to fill the
	 *            view with the {@link #fillView(View, RemoteRecord, String)}
	 *            method
	 * @param pEType
	 *            : the type of value which is going to be formated inside the
	 *            view
	 * @param piAppearanceResId
	 *            : reference to an appearance resource on application (usually
	 *            defined inside the "styles.xml" file. If -1, it does not try
	 *            to apply a special appearance to the text field
	 * @param poContext
	 * @return the new text view
	 */
	protected static View createFieldView(int piId, EFieldType pEType, int piAppearanceResId, Context poContext) {
		View loView;

		// pEType must not be null, because switching on a null enum throws NullPointerException.
		switch (pEType) {
		case TEXT:
			TextView loTextView = new TextView(poContext);
			loTextView.setId(piId);
			loTextView.setSingleLine();
			loTextView.setHorizontallyScrolling(true);
			loTextView.setHorizontalFadingEdgeEnabled(true);
			loTextView.setEllipsize(TruncateAt.MARQUEE);
			// -1 repeats the marquee indefinitely.
			loTextView.setMarqueeRepeatLimit(-1);
			loView = loTextView;
			break;
		case MULTITEXT:
			loTextView = new TextView(poContext);
			loTextView.setId(piId);
			loView = loTextView;
			break;
		case PHONE:
			loTextView = new TextView(poContext);
			loTextView.setId(piId);
			loTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			loView = loTextView;
			break;
		case BOOLEAN:
			CheckBox loCheckbox = new CheckBox(poContext);
			loCheckbox.setId(piId);
			// The check box is disabled so it only displays the value.
			loCheckbox.setEnabled(false);
			loView = loCheckbox;
			break;
		case URL:
			loTextView = new TextView(poContext);
			loTextView.setId(piId);
			loTextView.setAutoLinkMask(Linkify.WEB_URLS);
			loView = loTextView;
			break;
		case EMAIL:
			loTextView = new TextView(poContext);
			loTextView.setId(piId);
			loTextView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
			loView = loTextView;
			break;
		default:
			loTextView = new TextView(poContext);
			loTextView.setId(piId);
			loTextView.setSingleLine();
			loTextView.setEllipsize(TruncateAt.MARQUEE);
			loView = loTextView;
			break;
		}

		// -1 skips the appearance. CheckBox is a TextView subclass, so it also receives the
		// appearance.
		if (piAppearanceResId != -1 && loView instanceof TextView) {
			((TextView) loView).setTextAppearance(poContext, piAppearanceResId);
		}

		return loView;
	}

	/**
	 * Fills a view representing a field of a record.
	 * <p>
	 * The type of the view depends on the type defined in the definition of the
	 * field. So the structure must be compatible with the type of field.
	 * </p>
	 * 
	 * @see #fillStringView(View, EFieldType, String)
	 */
	protected void fillView(View poView, RemoteRecord poRecord, String pSFieldName) {
		// A null view is ignored, but poRecord must not be null.
		if (poView != null) {
			EFieldType lEType = poRecord.getFieldType(pSFieldName);
			if (!poRecord.hasFieldValue(pSFieldName)) {
				// A missing rating still shows the bar, emptied to 0. Every other missing value
				// hides its view.
				if (lEType == EFieldType.RATE) {
					((RatingBar) poView).setProgress(0);
					poView.setVisibility(View.VISIBLE);
				} else {
					poView.setVisibility(View.GONE);
				}
			} else {
				poView.setVisibility(View.VISIBLE);

				// Each view must match the field type, or the cast throws ClassCastException.
				// MULTITEXT and HTML clear horizontal scrolling and ellipsize, undoing single-line
				// settings the same view may carry from TEXT.
				switch (lEType) {
				case TEXT:
					TextView loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setHorizontallyScrolling(true);
					loTextView.setHorizontalFadingEdgeEnabled(true);
					loTextView.setEllipsize(TruncateAt.MARQUEE);
					loTextView.setText(poRecord.getStringFormattedFieldValue(pSFieldName));
					break;
				case MULTITEXT:
					loTextView = (TextView) poView;
					loTextView.setText(poRecord.getStringFormattedFieldValue(pSFieldName));
					loTextView.setHorizontallyScrolling(false);
					loTextView.setEllipsize(null);
					break;
				case HTML:
					loTextView = (TextView) poView;
					loTextView.setText(poRecord.getSpannedFormattedFieldValue(pSFieldName));
					loTextView.setHorizontallyScrolling(false);
					loTextView.setEllipsize(null);
					break;
				case PHONE:
					loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setHorizontallyScrolling(true);
					loTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
					loTextView.setText(poRecord.getStringFormattedFieldValue(pSFieldName));
					break;
				case RATE:
					RatingBar loRatingBar = (RatingBar) poView;
					try {
						// A value that cannot be parsed as an integer shows as 0.
						loRatingBar.setProgress(poRecord.getIntFormattedFieldValue(pSFieldName));
					} catch (NumberFormatException e) {
						// The value is not a valid number
						loRatingBar.setProgress(0);
					}
					break;
				case BOOLEAN:
					CheckBox loCheckBox = (CheckBox) poView;
					// The check state comes from the raw field value, not the formatted one.
					loCheckBox.setChecked(lEType.convertToBool(poRecord.getFieldValue(pSFieldName)));
					loCheckBox.setEnabled(false);
					break;
				case URL:
					loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setHorizontallyScrolling(true);
					loTextView.setAutoLinkMask(Linkify.WEB_URLS);
					loTextView.setText(poRecord.getStringFormattedFieldValue(pSFieldName));
					break;
				case EMAIL:
					loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setHorizontallyScrolling(true);
					loTextView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
					loTextView.setText(poRecord.getStringFormattedFieldValue(pSFieldName));
					break;
				default:
					loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setEllipsize(TruncateAt.MARQUEE);
					loTextView.setText(poRecord.getStringFormattedFieldValue(pSFieldName));
					break;
				}
			}
		}
	}

	/**
	 * Fills a view with a raw string, formatted according to the given field
	 * type.
	 * <p>
	 * HTML, rate and boolean types cannot be filled from a string, so their
	 * views are hidden.
	 * </p>
	 */
	protected void fillStringView(View poView, EFieldType pEType, String pSString) {
		if (poView != null) {
			// Same rule as fillView: a null string empties a rating bar and hides every other
			// view.
			if (pSString == null) {
				if (pEType == EFieldType.RATE) {
					((RatingBar) poView).setProgress(0);
					poView.setVisibility(View.VISIBLE);
				} else {
					poView.setVisibility(View.GONE);
				}
			} else {
				poView.setVisibility(View.VISIBLE);

				switch (pEType) {
				case TEXT:
					TextView loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setHorizontallyScrolling(true);
					loTextView.setHorizontalFadingEdgeEnabled(true);
					loTextView.setEllipsize(TruncateAt.MARQUEE);
					loTextView.setText(pSString);
					break;
				case MULTITEXT:
					loTextView = (TextView) poView;
					loTextView.setText(pSString);
					loTextView.setHorizontallyScrolling(false);
					loTextView.setEllipsize(null);
					break;
				// HTML, RATE and BOOLEAN views are hidden even when a string is given.
				case HTML:
					poView.setVisibility(View.GONE);
					break;
				case PHONE:
					loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setHorizontallyScrolling(true);
					loTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
					loTextView.setText(pSString);
					break;
				case RATE:
					poView.setVisibility(View.GONE);
					break;
				case BOOLEAN:
					poView.setVisibility(View.GONE);
					break;
				case URL:
					loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setHorizontallyScrolling(true);
					loTextView.setAutoLinkMask(Linkify.WEB_URLS);
					loTextView.setText(pSString);
					break;
				case EMAIL:
					loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setHorizontallyScrolling(true);
					loTextView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
					loTextView.setText(pSString);
					break;
				default:
					loTextView = (TextView) poView;
					loTextView.setSingleLine();
					loTextView.setEllipsize(TruncateAt.MARQUEE);
					loTextView.setText(pSString);
					break;
				}
			}
		}
	}

	/**
	 * Sets up the ads defined in the record: each ad layout found in the
	 * registry is configured with its ad implementation.
	 * 
	 * @param poRemoteRecord
	 *            : the record (usually a page record) which defines the ads
	 * @param poActivity
	 *            : the activity that holds the view
	 * @param poRootView
	 *            : the view which contains the ad view
	 */
	public static void setupAds(RemoteRecord poRemoteRecord, Activity poActivity, View poRootView) {
		// poRemoteRecord must not be null. A null ads array configures nothing.
		AdSubRemoteRecords[] laoAds = poRemoteRecord.getAds();

		if (laoAds != null) {
			DiaappRegistry loRegistry = DiaappApplication.getRegistry();
			// Ads are configured from the last entry to the first. The post-decrement yields
			// indexes length - 1 down to 0, so an empty array configures nothing.
			int liCurrentAd = laoAds.length;

			while (liCurrentAd-- > 0) {
				final IAdLayout loLayout = loRegistry.getAdLayout(laoAds[liCurrentAd].getAdLayoutId());
				// An ad whose layout or implementation is not registered is skipped, and the
				// remaining ads are still configured.
				if (loLayout == null) {
					continue;
				}

				IAdImpl loAd = loRegistry.getAdImpl(laoAds[liCurrentAd].getAdImplId());
				if (loAd == null) {
					continue;
				}

				loLayout.configureActivity(loAd, poRemoteRecord.getId(), laoAds[liCurrentAd], poActivity, poRootView);
			}
		}
	}
}
