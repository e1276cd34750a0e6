/*
 * Part of the content-server stand-in (DiasiteServer): reads the parameters of a query string and of a POST body in the
 * two encodings the app's HTTPRequestHandler.postData sends, application/x-www-form-urlencoded and multipart/form-data.
 */
package stubs.diasite;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * Request parameters: each name with its values in the order received. A value is a String, or an {@link Upload} for a
 * file part.
 */
final class FormData extends LinkedHashMap<String, List<Object>> {
	private static final long serialVersionUID = 0L;

	/**
	 * A file part of a multipart body.
	 */
	static final class Upload {
		final String cSFileName;
		final byte[] cayContent;

		Upload(final String pSFileName, final byte[] payContent) {
			cSFileName = pSFileName;
			cayContent = payContent;
		}
	}

	/**
	 * Reads a query string (or an url-encoded body); null gives no parameter.
	 */
	static FormData parseQuery(final String pSRawQuery) {
		final FormData loData = new FormData();
		if (pSRawQuery != null && pSRawQuery.length() > 0) {
			for (final String lSParam : pSRawQuery.split("&")) {
				final int liEqualPos = lSParam.indexOf('=');
				loData.add(decode(liEqualPos == -1 ? lSParam : lSParam.substring(0, liEqualPos)),
					liEqualPos == -1 ? "" : decode(lSParam.substring(liEqualPos + 1)));
			}
		}
		return loData;
	}

	/**
	 * Reads the body of a POST, by its Content-Type.
	 */
	static FormData read(final HttpExchange poExchange) throws IOException {
		final byte[] layBody = poExchange.getRequestBody().readAllBytes();
		final String lSType = String.valueOf(poExchange.getRequestHeaders().getFirst("Content-Type"));
		final Matcher loBoundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(lSType);
		if (!lSType.startsWith("multipart/form-data") || !loBoundary.find()) {
			return parseQuery(new String(layBody, StandardCharsets.UTF_8));
		}
		// ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back into bytes.
		final FormData loData = new FormData();
		for (final String lSPart : new String(layBody, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + loBoundary.group(1)))) {
			final int liHeadersEnd = lSPart.indexOf("\r\n\r\n");
			final String lSName = liHeadersEnd == -1 ? null : attribute(lSPart.substring(0, liHeadersEnd), "name");
			if (lSName == null) {
				// Preamble, closing "--" or a part without a name.
				continue;
			}
			String lSContent = lSPart.substring(liHeadersEnd + 4);
			if (lSContent.endsWith("\r\n")) {
				lSContent = lSContent.substring(0, lSContent.length() - 2);
			}
			final byte[] layContent = lSContent.getBytes(StandardCharsets.ISO_8859_1);
			final String lSFileName = attribute(lSPart.substring(0, liHeadersEnd), "filename");
			loData.add(lSName, lSFileName == null ? new String(layContent, StandardCharsets.UTF_8) : new Upload(lSFileName, layContent));
		}
		return loData;
	}

	/**
	 * The first value of a parameter as text, or null.
	 */
	String first(final String pSName) {
		final List<Object> loValues = get(pSName);
		return loValues == null || loValues.isEmpty() ? null : loValues.get(0).toString();
	}

	private void add(final String pSName, final Object poValue) {
		computeIfAbsent(pSName, k -> new ArrayList<Object>()).add(poValue);
	}

	private static String attribute(final String pSHeaders, final String pSName) {
		final Matcher loMatcher = Pattern.compile("[;\\s]" + pSName + "=\"([^\"]*)\"").matcher(pSHeaders);
		return loMatcher.find() ? new String(loMatcher.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}

	private static String decode(final String pSText) {
		return URLDecoder.decode(pSText, StandardCharsets.UTF_8);
	}
}
