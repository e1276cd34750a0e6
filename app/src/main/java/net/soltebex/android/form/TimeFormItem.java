/*
 * Reuses the text field layout with a time-typed keyboard, fills it from "value" and commits
 * whatever text was typed under "fieldname", without parsing or checking it as a time.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;

public class TimeFormItem extends BaseFormItem {

	@Override
	public View getView(Context poContext, FormRemoteRecord poRecord) {
		View loView = super.getView(poContext, R.layout.form_item_text);

		((EditText) loView.findViewById(R.id.editor)).setInputType(InputType.TYPE_CLASS_DATETIME
				| InputType.TYPE_DATETIME_VARIATION_TIME);

		return loView;
	}

	@Override
	public void bindValue(View poView, FormRemoteRecord poRecord) {
		super.bindValue(poView, poRecord);
		String lSInitValue = poRecord.getFieldValue("value");
		// Only a non-empty value replaces the text; the received view must itself be the TextView.
		if (lSInitValue != null && lSInitValue.length() > 0) {
			((TextView) poView).setText(lSInitValue);
		}
	}

	@Override
	public void commit(View poView, Map<String, Object> poCommitedValues,
			FormRemoteRecord poRecord) {
		TextView loView = (TextView) poView.findViewById(poRecord
				.getViewId(R.id.editor));

		if (loView != null) {
			// Commit is skipped when the editor lookup by the record's view id finds nothing.
			poCommitedValues.put(poRecord.getFieldValue("fieldname"), loView
					.getText().toString());
		}
	}
}
