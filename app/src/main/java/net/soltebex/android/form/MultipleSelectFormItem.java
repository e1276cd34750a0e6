/*
 * Multi-choice field. getView fills a MultipleSpinner adapter from the record's available values,
 * with keys as ids and values as labels. bindValue sets the spinner's messages and checks the ids
 * listed in a JSON array value. commit gathers the checked ids into a list. bindValue must run
 * after getView, since it reads the adapter that getView installed.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Map;

import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.util.Log;
import net.soltebex.android.view.AbsMultipleSpinnerAdapter;
import net.soltebex.android.view.ArrayMultipleSpinnerAdapter;
import net.soltebex.android.view.MultipleSpinner;
import net.soltebex.android.view.StatedSpinnerItem;

import org.dravevia.JSONArray;
import org.dravevia.JSONException;

public class MultipleSelectFormItem extends BaseFormItem {

	@Override
	public View getView(final Context poContext, final FormRemoteRecord poRecord) {
		final View loView = super.getView(poContext, R.layout.form_item_selectmultiple);
		final MultipleSpinner loSpinner = (MultipleSpinner) loView.findViewById(R.id.editor);
		final Map<String, String> loAvailableValues = poRecord.getAvailableValues();
		// Both arrays follow the map's iteration order, so index i pairs id i with label i.
		final String[] laSLabels, laSIds;
		
		if (loAvailableValues != null) {
			int liCount = loAvailableValues.size();
			
			laSLabels = new String[liCount];
			laSIds = new String[liCount];
			liCount = 0;
			for (Map.Entry<String, String> loEntry : loAvailableValues.entrySet()) {
				laSIds[liCount] = loEntry.getKey();
				laSLabels[liCount++] = loEntry.getValue();
			}
		} else {
			// With no available values the adapter receives an empty id array and null labels.
			laSIds = new String[0];
			laSLabels = null;
		}
		final ArrayMultipleSpinnerAdapter loAdapter = new ArrayMultipleSpinnerAdapter(poContext, laSIds, laSLabels, null);
		
		loSpinner.setAdapter(loAdapter);
		return loView;
	}

	@Override
	public void bindValue(final View poView, final FormRemoteRecord poRecord) {
		super.bindValue(poView, poRecord);
		final MultipleSpinner loSpinner = (MultipleSpinner) poView;
		
		loSpinner.setPrompt(poRecord.getFieldValue("label"));
		loSpinner.setNoSelectionMessage(poRecord.getFieldValue("noselectionlabel"));
		loSpinner.setMultipleSelectionMessage(poRecord.getFieldValue("multipleselectionlabel"));
		final String lSInitValue = poRecord.getFieldValue("value");
		
		if (lSInitValue != null) {
			final AbsMultipleSpinnerAdapter loAdapter = loSpinner.getAdapter();
			StatedSpinnerItem loItem;
			
			try {
				final JSONArray loArray = new JSONArray(lSInitValue);
				
				// E.g. the value ["a","c"] checks items a and c; ids the adapter does not know are
				// skipped. An unparsable value is only logged, and the content update is then
				// skipped.
				for (int liIndex = loArray.length(); liIndex-- > 0;) {
					loItem = loAdapter.getItem(loArray.getString(liIndex));
					if (loItem != null) {
						loItem.setChecked(true);
					}
				}
				loSpinner.updateContent();
			} catch (final JSONException e) {
				Log.e("DiaAppLib", "Invalid JSON frame");
			}
		}
	}

	@Override
	public void commit(final View poView, final Map<String, Object> poCommitedValues, final FormRemoteRecord poRecord) {
		final MultipleSpinner loSpinner = (MultipleSpinner) poView.findViewById(poRecord.getViewId(R.id.editor));
		
		if (loSpinner != null) {
			final AbsMultipleSpinnerAdapter loAdapter = loSpinner.getAdapter();
			final ArrayList<String> loSelected = new ArrayList<String>();
			
			// Walks positions backwards, so the list holds ids in reverse adapter order, e.g.
			// items checked at positions 0 and 2 give [id2, id0].
			for (int liCount = loAdapter.getCount(); liCount-- > 0;) {
				final StatedSpinnerItem loItem = loAdapter.getItem(liCount);
				
				if (loItem.isChecked()) {
					loSelected.add(loItem.getId());
				}
			}
			// Committed as a list rather than a string, and empty when nothing is checked.
			poCommitedValues.put(poRecord.getFieldValue("fieldname"), loSelected);
		}
	}

}
