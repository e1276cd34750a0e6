package net.soltebex.android.dao.net;

import java.io.IOException;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;

/**
 * HTTP response data represented as a JSONObject.
 */
public class JSONObjectHTTPResponse extends HTTPResponse<JSONObject> {
	/**
	 * Constructor.
	 * @param resource
	 * The HTTP resource from which the HTTP response is constructed.
	 * @throws JSONException
	 * If the associated JSON data is not valid.
	 */
	public JSONObjectHTTPResponse(final HTTPResource resource) throws JSONException, IOException {
		super(resource);
		// Reading uses up a connection-backed resource. Null data is turned into a JSONException,
		// the same type raised for malformed JSON.
		String data = resource.getDataAsString();
		if (data == null) {
			throw new JSONException("Empty frame");
		}
		setResponse(new JSONObject(data));
	}
}
