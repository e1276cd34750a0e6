/*
 * Contract for each form field type: build its view, preload it from the record, write its value
 * into the shared commit map (possibly throwing FormException), and handle cancellation.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.View;

import java.util.Map;

import net.soltebex.android.entities.FormRemoteRecord;

public interface IFormItem {

	View getView(final Context poContext, final FormRemoteRecord poRecord);
	void bindValue(final View poView, final FormRemoteRecord poRecord);
	void commit(final View poView, final Map<String, Object> poCommitedValues, final FormRemoteRecord poRecord) throws FormException;
	void cancel(final FormRemoteRecord poRecord);
	
}
