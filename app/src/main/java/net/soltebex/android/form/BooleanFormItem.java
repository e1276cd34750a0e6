/*
 * Shows a checkbox form field. getView inflates the checkbox layout and sets its label from the
 * record. bindValue checks the box when the record's stored value maps to a "true" label. commit
 * turns the checked state back into a key of the record's available values and stores it under the
 * field name.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Map;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;

public class BooleanFormItem extends BaseFormItem {

	@Override
	public View getView(final Context poContext, final FormRemoteRecord poRecord) {
		final View loView = this.getView(poContext, R.layout.form_item_checkbox);
		final String lSValue = poRecord.getFieldValue("label");
		final TextView loLabelView = (TextView) loView.findViewById(R.id.editor); 
		
		if (loLabelView != null && lSValue != null) {
			loLabelView.setText(lSValue);
		}
		return loView;
	}

	@Override
	public void bindValue(final View poView, final FormRemoteRecord poRecord) {
		super.bindValue(poView, poRecord);
		// The stored value is a key into the available values, and the box is checked only when
		// that key's label reads "true" in any case, e.g. value "1" with {"1" -> "True"}. Any
		// other label leaves the box as the layout inflated it.
		if ("true".equalsIgnoreCase(poRecord.getAvailableValues().get(poRecord.getFieldValue("value")))) {
			((CheckBox) poView).setChecked(true);
		}
	}

	@Override
	public void commit(final View poView, final Map<String, Object> poCommitedValues, final FormRemoteRecord poRecord) {
		// The editor is looked up through the record's own view id mapping rather than the raw
		// layout id; if it is absent, nothing is committed.
		final CheckBox loCheckbox = (CheckBox) poView.findViewById(poRecord.getViewId(R.id.editor));
		
		if (loCheckbox != null) {
			String lSIsChecked = Boolean.toString(loCheckbox.isChecked());
			final Map<String, String> loMapping = poRecord.getAvailableValues();
			// Maps the state back to the first key whose label equals "true" or "false", ignoring case.
			// If no label matches, the raw string is committed instead.
			for (Map.Entry<String, String> loEntry : loMapping.entrySet()) {
				if (lSIsChecked.equalsIgnoreCase(loEntry.getValue())) {
					lSIsChecked = loEntry.getKey();
					break;
				}
			}
			poCommitedValues.put(poRecord.getFieldValue("fieldname"), lSIsChecked);
		}
	}

}
