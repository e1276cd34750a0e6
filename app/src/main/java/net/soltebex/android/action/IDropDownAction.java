package net.soltebex.android.action;

import android.widget.AdapterView;

/**
 * View-group action that also reacts to selection among the values of getChoices.
 */
public interface IDropDownAction extends IViewGroupAction, AdapterView.OnItemSelectedListener {

	/**
	 * @return List of values with labels.
	 */
	public String[][] getChoices();

}
