/*
 * Shows one company record on a detail page: onCreateView inflates the page layout, and
 * onRecordLoaded later reads named fields from the loaded RemoteRecord and fills the title, image,
 * category, description, address, position and contact views. Each field is either written to its
 * view or its view is set to GONE, and a section header is hidden once every field under it is
 * empty. The private fillView helper shares the "label : value" formatting for category, phone,
 * fax and web, and hides its target when the value is missing. onRecordLoaded relies on getView(),
 * so it only works after the view has been created.
 */
package net.soltebex.android.layout.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.EFieldType;
import net.soltebex.android.entities.RemoteRecord;
import net.soltebex.android.layout.LayoutToolkit;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class CompanyRemoteRecordFragment extends RemoteRecordFragment {
    /**
     * Keys passed to RemoteRecord.getFieldValue; each must match a field name in the record data.
     */
    private static final String RECORDFIELD_TITLE = "title";
	private static final String RECORDFIELD_IMAGE = "image";
	private static final String RECORDFIELD_CATEGORY = "category";
	private static final String RECORDFIELD_DESCRIPTION = "description";
	private static final String RECORDFIELD_ADDRESS = "address";
	private static final String RECORDFIELD_ZIPCODE = "postcode";
	private static final String RECORDFIELD_CITY = "city";
	private static final String RECORDFIELD_COUNTRY = "country";
	private static final String RECORDFIELD_PHONE = "phone";
	private static final String RECORDFIELD_FAX = "fax";
	private static final String RECORDFIELD_URL = "url";
	private static final String RECORDFIELD_LOCATION = "location";

	@Override
	public View onCreateView(LayoutInflater poInflater, ViewGroup poContainer,
			Bundle poSavedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view to the
		// container.
		return poInflater.inflate(R.layout.page_layout_annsoc, null);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onRecordLoaded(RemoteRecord poRecord) {
		super.onRecordLoaded(poRecord);
		
		// Dereferenced without a check, so this must run after onCreateView has produced the view.
		View loPageLayoutView = getView();

		// Set title
		TextView loTitleView = (TextView) loPageLayoutView.findViewById(R.id.title);
		if (loTitleView != null) {
			LayoutToolkit.fillStringView(loTitleView, EFieldType.MULTITEXT, poRecord.getFieldValue(RECORDFIELD_TITLE));
		}		
		// Set image
		View loView = loPageLayoutView.findViewById(R.id.image);
		// Title and image are null-checked, so the layout may leave them out; the later views are
		// used directly and must be present.
		if (loView != null) {
			String lSImage = poRecord.getFieldValue(RECORDFIELD_IMAGE);
			// An image is loaded only when the field holds text, with the placeholder drawable
			// passed along; otherwise the view is set to GONE so it takes no space.
			if (lSImage != null && lSImage.length() != 0) {
				LayoutToolkit.loadImage(poRecord.getId(), lSImage, (ImageView) loView,
						loPageLayoutView, R.drawable.default_images_placeholder);
			}
			else {
				loView.setVisibility(View.GONE);
			}
		}
		
		// Other informations
		String lSCategory = poRecord.getFieldValue(RECORDFIELD_CATEGORY);
		// fillView hides the category view when the value is null or empty; the same value is
		// checked again below to decide on the header.
		fillView(lSCategory, 
				(TextView) loPageLayoutView.findViewById(R.id.category), R.string.category);
		
		String lSDescription = poRecord.getFieldValue(RECORDFIELD_DESCRIPTION);
		TextView loTextView = (TextView) loPageLayoutView.findViewById(R.id.description);
		// The "title_infos" header is hidden only when both description and category are empty; a
		// category alone keeps it shown.
		if (lSDescription == null || lSDescription.length() <= 0) {
			loTextView.setVisibility(View.GONE);
			if (lSCategory == null || lSCategory.length() == 0) {
				loPageLayoutView.findViewById(R.id.title_infos).setVisibility(View.GONE);
			}
		}
		else {
			// The description is rendered as HTML markup after trimming surrounding whitespace.
			loTextView.setText(Html.fromHtml(lSDescription.trim()));
		}

		// Address view
		StringBuilder lSText = new StringBuilder();
		// The address line is built as address, newline, postcode, space, city, space, country.
		// Components that are null or empty are skipped with their separator. For example "1 Main St",
		// "12345", "Town" and a null country give "1 Main St\n12345 Town ".
		String lSAddressComponent = poRecord.getFieldValue(RECORDFIELD_ADDRESS);
		// Components that hold only whitespace are skipped, and the trimmed text is appended.
		if (lSAddressComponent != null && lSAddressComponent.trim().length() != 0) {
			lSText.append(lSAddressComponent.trim()).append('\n');
		}
		lSAddressComponent = poRecord.getFieldValue(RECORDFIELD_ZIPCODE);
		if (lSAddressComponent != null && lSAddressComponent.trim().length() != 0) {
			lSText.append(lSAddressComponent.trim()).append(' ');
		}
		lSAddressComponent = poRecord.getFieldValue(RECORDFIELD_CITY);
		if (lSAddressComponent != null && lSAddressComponent.trim().length() != 0) {
			lSText.append(lSAddressComponent.trim()).append(' ');
		}
		lSAddressComponent = poRecord.getFieldValue(RECORDFIELD_COUNTRY);
		if (lSAddressComponent != null && lSAddressComponent.trim().length() != 0) {
			lSText.append(lSAddressComponent.trim());
		}
		TextView loAddress = (TextView) loPageLayoutView.findViewById(R.id.address);
		int liLength = lSText.length();
		if (liLength > 0) {
			// Multi-line mode lets the newline between the street line and the postcode/city line
			// show as a line break, and the map mask makes the address text linkable.
			loAddress.setSingleLine(false);
			loAddress.setAutoLinkMask(Linkify.MAP_ADDRESSES);
			// Only country is appended without a separator, so at most one trailing '\n' or ' '
			// can exist, and removing a single character is enough; for example, an address alone
			// gives "1 Main St\n", which is shown as "1 Main St".
			char lcLastChar = lSText.charAt(liLength - 1);
			if (lcLastChar == '\n' || lcLastChar == ' ') {
				loAddress.setText(lSText.substring(0, liLength - 1));
			} else {
				loAddress.setText(lSText);
			}
		}
		else {
			// With no address component at all, both the coordinates header and the address view
			// are hidden.
			loPageLayoutView.findViewById(R.id.title_coordinates).setVisibility(View.GONE);
			loAddress.setVisibility(View.GONE);
		}

		// Position view
		LayoutToolkit.fillView(loPageLayoutView.findViewById(R.id.position), poRecord, RECORDFIELD_LOCATION);
		
		// Contact infos view
		String lSPhoneValue = poRecord.getFieldValue(RECORDFIELD_PHONE);
		String lSFaxValue = poRecord.getFieldValue(RECORDFIELD_FAX);
		String lSURLValue = poRecord.getFieldValue(RECORDFIELD_URL);
		
		fillView(lSPhoneValue, (TextView) loPageLayoutView.findViewById(R.id.phone), R.string.phone_title);
		fillView(lSFaxValue, (TextView) loPageLayoutView.findViewById(R.id.fax), R.string.fax_title);
		fillView(lSURLValue, (TextView) loPageLayoutView.findViewById(R.id.web), R.string.web_title);
		
		// Uses the same null-or-empty test as fillView, so the contact header is hidden exactly
		// when all three contact views were hidden.
		if ((lSPhoneValue == null || lSPhoneValue.length() == 0) && 
			(lSFaxValue == null || lSFaxValue.length() == 0) && 
			(lSURLValue == null || lSURLValue.length() == 0)) {
			
			loPageLayoutView.findViewById(R.id.title_contact).setVisibility(View.GONE);
		}
	}

	/**
	 * Writes "label : value" into the view with the label part coloured, or sets the view to GONE
	 * when the value is null or empty.
	 */
	private void fillView(String pSValue, TextView poDestinationView, int piLabelResId) {
		if (pSValue != null && pSValue.length() > 0) {
			// Set value
			CharSequence lSLabel = getText(piLabelResId);
			// getText can return styled text, but concatenation turns it into a plain String
			// before the span is added.
			SpannableString lSText = new SpannableString(lSLabel + " : " + pSValue);
			// The span runs from 0 to label length + 2, covering the label and " :" but not the
			// value; for label "Phone" and value "555", the text "Phone : 555" is coloured over
			// "Phone :" (0 to 7).
			lSText.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.labelsTextColor)), 0, lSLabel.length() + 2, 0);
			// Linkify.ALL makes phone numbers, web and email addresses and map addresses in the
			// value clickable.
			poDestinationView.setAutoLinkMask(Linkify.ALL);
			poDestinationView.setText(lSText);
		}
		else {
			poDestinationView.setVisibility(View.GONE);
		}
	}
	
}
