/*
 * Gives form item types empty bindValue and cancel defaults, plus a helper that inflates a layout
 * resource without a parent, so subclasses only need to supply getView and commit.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import net.soltebex.android.entities.FormRemoteRecord;

public abstract class BaseFormItem implements IFormItem {

	@Override
	public void bindValue(View poView, FormRemoteRecord poRecord) {
	}
	
	@Override
	public void cancel(FormRemoteRecord poRecord) {
	}
	
	public View getView(final Context poContext, final int piRes) {
		return ((LayoutInflater) poContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(piRes, null);
	}

}
