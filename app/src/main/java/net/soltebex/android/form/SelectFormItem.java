/*
 * Shows a spinner filled with the record's available values, preselects the entry whose id matches
 * "value", and commits the selected entry's id under "fieldname"; getView builds the adapter that
 * bindValue later reads back from the spinner.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Map;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.view.SpinnerItem;

public class SelectFormItem extends BaseFormItem {

	@Override
	public View getView(Context poContext, FormRemoteRecord poRecord) {
		View loView = super.getView(poContext, R.layout.form_item_select);
		Spinner loSpinner = (Spinner) loView.findViewById(R.id.editor);

		ArrayAdapter<SpinnerItem> loAdapter = new ArrayAdapter<SpinnerItem>(
				poContext, android.R.layout.simple_spinner_item);
		loAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		loSpinner.setAdapter(loAdapter);

		// Each map key becomes the item's id and each map value its shown label, in the map's
		// iteration order.
		for (Map.Entry<String, String> loEntry : poRecord.getAvailableValues()
				.entrySet()) {

			loAdapter.add(new SpinnerItem(loEntry.getKey(), loEntry.getValue()));
		}

		return loView;
	}

	@Override
	public void bindValue(View poView, FormRemoteRecord poRecord) {
		super.bindValue(poView, poRecord);
		Spinner loSpinner = (Spinner) poView;
		loSpinner.setPrompt(poRecord.getFieldValue("label"));

		String lSInitValue = poRecord.getFieldValue("value");
		if (lSInitValue != null) {
			// bindValue must receive the spinner itself, and the unchecked cast relies on getView
			// having installed this ArrayAdapter.
			@SuppressWarnings("unchecked")
			ArrayAdapter<SpinnerItem> loAdapter = (ArrayAdapter<SpinnerItem>) loSpinner
					.getAdapter();
			int liSelectedItem = -1;

			for (int liIndex = loAdapter.getCount() - 1; liIndex >= 0; --liIndex) {
				SpinnerItem loItem = loAdapter.getItem(liIndex);
				if (loItem.getId().equals(lSInitValue)) {
					liSelectedItem = liIndex;
					break;
				}
			}
			// A value matching no id leaves the spinner's default selection untouched.
			if (liSelectedItem >= 0) {
				loSpinner.setSelection(liSelectedItem);
			}
		}
	}

	@Override
	public void commit(View poView, Map<String, Object> poCommitedValues,
			FormRemoteRecord poRecord) {
		Spinner loSpinner = (Spinner) poView.findViewById(poRecord
				.getViewId(R.id.editor));

		// Nothing is committed when the spinner is missing or has no selection, for example when
		// no values were available.
		if (loSpinner != null && loSpinner.getSelectedItem() != null) {
			poCommitedValues.put(poRecord.getFieldValue("fieldname"),
					((SpinnerItem) loSpinner.getSelectedItem()).getId());
		}
	}

}
