package net.soltebex.android.action;

import android.os.Parcelable;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * General action interface
 * 
 */
public interface IAction extends Parcelable {

	/**
	 * Used as the menu item id, and clicks are matched back by this value, so actions sharing a
	 * menu need distinct ids.
	 */
	public int getId();

	public void setId(final int piId);

	public String getLabel();

	public void setLabel(final String pSLabel);
	
	public String getType();

	public void setType(final String pSType);


	/**
	 * Load action properties from jsonObject
	 * 
	 * @param piObject
	 * @throws JSONException
	 */
	public void loadFromJSON(final JSONObject piObject) throws JSONException;

}
