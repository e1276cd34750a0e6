/*
 * Part of the content-server stand-in (DiasiteServer): reads and writes the JSON of the site's files. The JDK has no JSON
 * library, so this is a small one: objects become ordered maps, arrays lists, numbers BigDecimal.
 */
package stubs.diasite;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Minimal JSON reader and writer.
 */
final class Json {
	private final String cSText;
	private int ciPos;

	private Json(final String pSText) {
		cSText = pSText;
	}

	/**
	 * Reads a JSON text.
	 * 
	 * @return a Map, List, String, BigDecimal, Boolean or null
	 * @throws IllegalArgumentException on bad JSON
	 */
	static Object parse(final String pSText) {
		final Json loReader = new Json(pSText);
		final Object loValue = loReader.value();
		if (loReader.skip() != -1) {
			throw loReader.error();
		}
		return loValue;
	}

	/**
	 * Writes a value made of the types that {@link #parse(String)} returns.
	 */
	static String write(final Object poValue) {
		final StringBuilder lSOut = new StringBuilder();
		write(lSOut, poValue);
		return lSOut.toString();
	}

	private static void write(final StringBuilder pSOut, final Object poValue) {
		if (poValue instanceof Map) {
			pSOut.append('{');
			for (final Iterator<? extends Map.Entry<?, ?>> loIt = ((Map<?, ?>) poValue).entrySet().iterator(); loIt.hasNext();) {
				final Map.Entry<?, ?> loEntry = loIt.next();
				write(pSOut, loEntry.getKey().toString());
				pSOut.append(':');
				write(pSOut, loEntry.getValue());
				if (loIt.hasNext()) {
					pSOut.append(',');
				}
			}
			pSOut.append('}');
		} else if (poValue instanceof List) {
			pSOut.append('[');
			for (final Iterator<?> loIt = ((List<?>) poValue).iterator(); loIt.hasNext();) {
				write(pSOut, loIt.next());
				if (loIt.hasNext()) {
					pSOut.append(',');
				}
			}
			pSOut.append(']');
		} else if (poValue instanceof String) {
			final String lSValue = (String) poValue;
			pSOut.append('"');
			for (int i = 0; i < lSValue.length(); i++) {
				final char lcChar = lSValue.charAt(i);
				if (lcChar == '"' || lcChar == '\\') {
					pSOut.append('\\').append(lcChar);
				} else if (lcChar < 0x20) {
					pSOut.append(String.format("\\u%04x", (int) lcChar));
				} else {
					pSOut.append(lcChar);
				}
			}
			pSOut.append('"');
		} else {
			pSOut.append(poValue);
		}
	}

	/**
	 * Skips white space; returns the next character, or -1 at the end.
	 */
	private int skip() {
		while (ciPos < cSText.length() && Character.isWhitespace(cSText.charAt(ciPos))) {
			ciPos++;
		}
		return ciPos < cSText.length() ? cSText.charAt(ciPos) : -1;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Bad JSON at " + ciPos);
	}

	private void expect(final char pcChar) {
		if (skip() != pcChar) {
			throw error();
		}
		ciPos++;
	}

	private Object value() {
		final int liChar = skip();
		if (liChar == '{') {
			final Map<String, Object> loMap = new LinkedHashMap<String, Object>();
			ciPos++;
			if (skip() == '}') {
				ciPos++;
				return loMap;
			}
			do {
				if (skip() != '"') {
					throw error();
				}
				final String lSKey = string();
				expect(':');
				loMap.put(lSKey, value());
			} while (next('}'));
			return loMap;
		} else if (liChar == '[') {
			final List<Object> loList = new ArrayList<Object>();
			ciPos++;
			if (skip() == ']') {
				ciPos++;
				return loList;
			}
			do {
				loList.add(value());
			} while (next(']'));
			return loList;
		} else if (liChar == '"') {
			return string();
		}
		for (final String lSWord : new String[] {"true", "false", "null"}) {
			if (cSText.startsWith(lSWord, ciPos)) {
				ciPos += lSWord.length();
				return lSWord.equals("null") ? null : Boolean.valueOf(lSWord);
			}
		}
		final int liStart = ciPos;
		while (ciPos < cSText.length() && "+-.eE0123456789".indexOf(cSText.charAt(ciPos)) != -1) {
			ciPos++;
		}
		try {
			return new BigDecimal(cSText.substring(liStart, ciPos));
		} catch (final NumberFormatException e) {
			throw error();
		}
	}

	/**
	 * After a member: true if a ',' follows, false if the closing character does.
	 */
	private boolean next(final char pcClose) {
		final int liChar = skip();
		ciPos++;
		if (liChar == ',') {
			return true;
		} else if (liChar == pcClose) {
			return false;
		}
		throw error();
	}

	private String string() {
		final StringBuilder lSOut = new StringBuilder();
		ciPos++;
		while (ciPos < cSText.length()) {
			final char lcChar = cSText.charAt(ciPos++);
			if (lcChar == '"') {
				return lSOut.toString();
			} else if (lcChar != '\\') {
				lSOut.append(lcChar);
			} else if (ciPos < cSText.length()) {
				final char lcEscaped = cSText.charAt(ciPos++);
				final int liIndex = "bfnrt".indexOf(lcEscaped);
				if (lcEscaped == 'u' && ciPos + 4 <= cSText.length()) {
					lSOut.append((char) Integer.parseInt(cSText.substring(ciPos, ciPos + 4), 16));
					ciPos += 4;
				} else {
					lSOut.append(liIndex == -1 ? lcEscaped : "\b\f\n\r\t".charAt(liIndex));
				}
			}
		}
		throw error();
	}
}
