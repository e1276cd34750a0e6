/*
 * A LinearLayout that keeps its own checked flag and exposes it as the checked drawable state, so
 * state-list drawables on it can react. setChecked and toggle change the flag and then call
 * refreshDrawableState, which makes the framework call onCreateDrawableState again.
 */
package net.soltebex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private boolean cbChecked;

	private static final int[] CheckedStateSet = { android.R.attr.state_checked };

	public CheckableLinearLayout(Context poContext) {
		super(poContext, null);
	}

	public CheckableLinearLayout(Context poContext, AttributeSet poAttrs) {
		super(poContext, poAttrs);
	}

	/*
	 * @see android.widget.Checkable#setChecked(boolean)
	 */
	@Override
	public void setChecked(boolean pbChecked) {
		cbChecked = pbChecked;
		refreshDrawableState();
	}

	/*
	 * @see android.widget.Checkable#isChecked()
	 */
	@Override
	public boolean isChecked() {
		return cbChecked;
	}

	/*
	 * @see android.widget.Checkable#toggle()
	 */
	@Override
	public void toggle() {
		cbChecked = !cbChecked;
		refreshDrawableState();
	}

	@Override
	protected int[] onCreateDrawableState(int piExtraSpace) {
		// One extra slot is reserved so that merging state_checked into the array always fits.
		final int[] laiDrawableState = super.onCreateDrawableState(piExtraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(laiDrawableState, CheckedStateSet);
		}
		return laiDrawableState;
	}
}
