/*
 * Shows read-only HTML text. getView returns null when the record has a comma-separated devices
 * list that lacks "android"; otherwise it inflates a label whose links can be followed. commit
 * writes nothing.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.util.SafeLinkMovementMethod;

public class LabelFormItem extends BaseFormItem {

	@Override
	public View getView(final Context poContext, final FormRemoteRecord poRecord) {
		View loView = null;
		final String lSDevice = poRecord.getFieldValue("devices");
		
		if (lSDevice != null) {
			// E.g. "ios,android" matches while "ios" yields no view; entries are compared without
			// trimming, so "ios, android" has no exact "android" entry.
			final String[] laSDevices = lSDevice.split("\\,");

			for (int liIndex = laSDevices.length; liIndex-- > 0;) {
				if ("android".equalsIgnoreCase(laSDevices[liIndex])) {
					loView = super.getView(poContext, R.layout.form_item_label);
					break;
				}
			}
			if (loView == null) {
				return null;
			}
		}
		// Reached only when the record has no devices field, so such labels show on every device.
		if (loView == null) {
			loView = super.getView(poContext, R.layout.form_item_label);
		}
		final String lSInitValue = poRecord.getFieldValue("value");
		
		if (lSInitValue != null && lSInitValue.length() > 0) {
			final TextView loTextView = ((TextView) loView.findViewById(R.id.editor));
			// Only a non-empty value is parsed as HTML; otherwise the layout's text stays as
			// inflated.
			loTextView.setText(Html.fromHtml(lSInitValue));
			loTextView.setMovementMethod(SafeLinkMovementMethod.getInstance());
		}
		return loView;
	}

	@Override
	public void commit(final View poView, final Map<String, Object> poCommitedValues, final FormRemoteRecord poRecord) {
		// Nothing to commit: a label is not editable
	}

}
