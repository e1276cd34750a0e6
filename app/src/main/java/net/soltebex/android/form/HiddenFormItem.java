/*
 * Field with no on-screen view: getView returns null, and commit copies the record's stored value
 * unchanged into the commit map under its field name.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.View;

import java.util.Map;

import net.soltebex.android.entities.FormRemoteRecord;

public class HiddenFormItem extends BaseFormItem {

	@Override
	public View getView(final Context poContext, final FormRemoteRecord poRecord) {
		return null;
	}

	@Override
	public void bindValue(final View poView, final FormRemoteRecord poRecord) {
	}

	@Override
	public void commit(final View poView, final Map<String, Object> poCommitedValues, final FormRemoteRecord poRecord) {
		poCommitedValues.put(poRecord.getFieldValue("fieldname"), poRecord.getFieldValue("value"));
	}

}
