/*
 * Renders a single-line text field whose keyboard input is typed as a password, pre-fills it from
 * the record's "value" field, and on commit stores the raw text under the record's "fieldname"
 * key.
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

public class PasswordFormItem extends BaseFormItem {

	@Override
	public View getView(Context poContext, FormRemoteRecord poRecord) {
		View loView = super.getView(poContext, R.layout.form_item_text);

		((EditText) loView.findViewById(R.id.editor))
				.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);

		return loView;
	}

	@Override
	public void bindValue(View poView, FormRemoteRecord poRecord) {
		super.bindValue(poView, poRecord);
		String lSInitValue = poRecord.getFieldValue("value");
		// An empty or missing value leaves the field as inflated; bindValue casts the view it
		// receives straight to TextView, so it must be handed the editor itself.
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
			poCommitedValues.put(poRecord.getFieldValue("fieldname"), loView
					.getText().toString());
		}
	}
}
