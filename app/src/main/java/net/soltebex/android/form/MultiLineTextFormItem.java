/*
 * Edits free text over several lines. getView inflates the shared text layout with a multi-line
 * text keyboard, bindValue preloads the stored value, and commit stores the typed text unchanged
 * under the record's field name.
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

public class MultiLineTextFormItem extends BaseFormItem {

	@Override
	public View getView(final Context poContext, final FormRemoteRecord poRecord) {
		final View loView = this.getView(poContext, R.layout.form_item_text);
		
		((EditText) loView.findViewById(R.id.editor)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		return loView;
	}
	
	@Override
	public void bindValue(final View poView, final FormRemoteRecord poRecord) {
		super.bindValue(poView, poRecord);
		final String lSInitValue = poRecord.getFieldValue("value");
		
		// A missing or empty value leaves the editor's text as inflated.
		if (lSInitValue != null && lSInitValue.length() > 0) {
			((TextView) poView).setText(lSInitValue);
		}
	}

	@Override
	public void commit(final View poView, final Map<String, Object> poCommitedValues, final FormRemoteRecord poRecord) {
		// If no editor is found under the record's view id, nothing is committed for this field.
		final TextView loView = ((TextView) poView.findViewById(poRecord.getViewId(R.id.editor)));
		
		if (loView != null) {
			poCommitedValues.put(poRecord.getFieldValue("fieldname"), loView.getText().toString());
		}
	}

}
