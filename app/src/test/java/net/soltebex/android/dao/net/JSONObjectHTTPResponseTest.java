/*
 * Checks that `JSONObjectHTTPResponse` parses a body held in memory into an `org.dravevia`
 * JSONObject. It also checks that a truncated or missing body raises that library's JSONException
 * as soon as the response is built.
 */
package net.soltebex.android.dao.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.dravevia.JSONException;
import org.dravevia.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONObjectHTTPResponseTest {
	private static HTTPResource resource(final String body) throws Exception {
		// A null body stays null rather than becoming empty bytes, so the null case below is a
		// response with no data at all.
		return new ByteArrayHTTPResource(new URL("http://localhost/record"), body == null ? null : body.getBytes(StandardCharsets.UTF_8), 0, 0, 0, false);
	}

	@Test
	public void readsTheJsonTextThroughTheRelocatedLibrary() throws Exception {
		JSONObject loObject = new JSONObjectHTTPResponse(resource("{\"layout\":\"news\",\"data\":{\"count\":3}}")).getResponse();
		assertEquals("news", loObject.getString("layout"));
		// The relocated json.org library hands a number back as its text, as the decoder expects.
		assertEquals("3", loObject.getJSONObject("data").getString("count"));
	}

	@Test
	public void malformedOrEmptyDataIsAJsonException() {
		// Parsing happens in the constructor, so the exception comes from `new` and `getResponse`
		// is never reached.
		assertThrows(JSONException.class, () -> new JSONObjectHTTPResponse(resource("{\"layout\":")));
		assertThrows(JSONException.class, () -> new JSONObjectHTTPResponse(resource(null)));
	}
}
