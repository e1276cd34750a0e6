/*
 * Lets the user pick a direction against the live device orientation. getView inflates the
 * direction editor and registers a listener with the hosting activity, so each orientation update
 * rotates the editor's north. commit stores the chosen direction as a 1-based number. The context
 * passed to getView must be an ISensorsAwareActivity, or the cast fails.
 */
package net.soltebex.android.form;

import android.content.Context;
import android.view.View;

import java.util.Map;

import net.soltebex.android.diaappmap.R;
import net.soltebex.android.entities.FormRemoteRecord;
import net.soltebex.android.sensor.FilteredOrientationAdapter;
import net.soltebex.android.sensor.ISensorsAwareActivity;
import net.soltebex.android.sensor.OrientationTracker;
import net.soltebex.android.view.DirectionEditorView;

public class DirectionFormItem extends BaseFormItem {

	/**
	 * Forwards each filtered orientation change to the one editor it was built for, narrowing the
	 * double reading to a float.
	 */
	private static class DirectionEditorListener extends FilteredOrientationAdapter {

		private final DirectionEditorView coEditor;
		
		DirectionEditorListener(final DirectionEditorView poEditor) {
			this.coEditor = poEditor;
		}
		
		@Override
		public void onOrientationChanged(final OrientationTracker poTracker, final double pdNewOrientation) {
			this.coEditor.setNorthOrientation((float) pdNewOrientation);
		}
		
	}

	@Override
	public View getView(final Context poContext, final FormRemoteRecord poRecord) {
		final View loView = super.getView(poContext, R.layout.form_item_direction);
		final DirectionEditorView loEditor = (DirectionEditorView) loView.findViewById(R.id.editor);
		
		// No listener is registered when the layout has no editor view.
		if (loEditor != null) {
			((ISensorsAwareActivity) poContext).registerListener(new DirectionEditorListener(loEditor));
		}
		return loView;
	}

	@Override
	public void commit(final View poView, final Map<String, Object> poCommitedValues, final FormRemoteRecord poRecord) {
		final View loView = poView.findViewById(poRecord.getViewId(R.id.editor));
		
		if (loView != null) {
			// Ordinals start at 0, so the first direction constant commits 1, the second commits
			// 2, and so on.
			poCommitedValues.put(poRecord.getFieldValue("fieldname"), 1 + ((DirectionEditorView) loView).getDirection().ordinal());
		}
	}

}
