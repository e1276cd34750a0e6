/*
 * Builds a rating bar form field whose layout can be swapped by the record's "mode", seeds its
 * stars from "value" and commits the rating as a whole-number string.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import java.util.Map;

import net.soltebex.android.app.DiaappApplication;
import net.soltebex.android.diaapplayouts.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.util.Log;

public class RatingFormItem extends BaseFormItem {

	@Override
	public View getView(Context poContext, FormRemoteRecord poRecord) {
		View loView;

		String lSMode = poRecord.getFieldValue("mode");
		if (lSMode == null || "default".equals(lSMode)) {
			loView = super.getView(poContext, R.layout.form_item_rating);
		} else {
			DiaappApplication loApp = DiaappApplication.getInstance();
			// A mode such as "large" is looked up as the layout resource "form_item_rating_large";
			// -1 means no such resource, and the default layout is used after a warning.
			int liResource = loApp.getResourceConstant("layout",
					"form_item_rating_" + lSMode);
			if (liResource == -1) {
				Log.w("DiaAppLib", "Ratingbar mode § not available",
						lSMode);
				loView = super.getView(poContext, R.layout.form_item_rating);
			} else {
				loView = super.getView(poContext, liResource);
			}
		}

		return loView;
	}

	@Override
	public void bindValue(View poView, FormRemoteRecord poRecord) {
		super.bindValue(poView, poRecord);
		String lSInitValue = poRecord.getFieldValue("value");
		if (lSInitValue != null && lSInitValue.length() > 0) {
			// A value that does not parse as a float, such as "abc", resets the bar to zero
			// instead of throwing.
			try {
				((RatingBar) poView).setRating(Float.parseFloat(lSInitValue));
			} catch (NumberFormatException e) {
				Log.e("DiaAppLib",
						"Bad rating value : " + lSInitValue);
				((RatingBar) poView).setRating(0);
			}
		}
	}

	@Override
	public void commit(View poView, Map<String, Object> poCommitedValues,
			FormRemoteRecord poRecord) {
		RatingBar loView = (RatingBar) poView.findViewById(poRecord
				.getViewId(R.id.editor));

		if (loView != null) {
			// The cast truncates, so a rating of 3.5 is committed as "3".
			poCommitedValues.put(poRecord.getFieldValue("fieldname"),
					String.valueOf((int) loView.getRating()));
		}
	}
}
