package net.soltebex.android.dao.net;

import java.io.IOException;

import org.dravevia.JSONArray;
import org.dravevia.JSONException;

/**
 * HTTP response data represented as a JSONArray.
 */
public class JSONArrayHTTPResponse extends HTTPResponse<JSONArray> {
	/**
	 * Constructor.
	 * @param resource
	 * The HTTP resource from which the HTTP response is constructed.
	 * @throws JSONException
	 * If the associated JSON data is not valid.
	 */
	public JSONArrayHTTPResponse(final HTTPResource resource) throws JSONException, IOException {
		super(resource);
		// Reading uses up a connection-backed resource. Null data is turned into a JSONException,
		// the same type raised for malformed JSON.
		String data = resource.getDataAsString();
		if (data == null) {
			throw new JSONException("Empty frame");
		}
		setResponse(new JSONArray(data));
	}
}
