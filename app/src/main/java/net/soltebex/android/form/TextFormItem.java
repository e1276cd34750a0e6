/*
 * Plain text form field: fills the editor from the record's "value" and on commit stores its
 * current text, possibly empty, under the record's "fieldname" key.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;

public class TextFormItem extends BaseFormItem {

	@Override
	public View getView(Context poContext, FormRemoteRecord poRecord) {
		return super.getView(poContext, R.layout.form_item_text);
	}

	@Override
	public void bindValue(View poView, FormRemoteRecord poRecord) {
		super.bindValue(poView, poRecord);
		String lSInitValue = poRecord.getFieldValue("value");
		// Empty or missing values leave the editor's text as inflated; the view passed in is cast
		// directly to TextView.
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
