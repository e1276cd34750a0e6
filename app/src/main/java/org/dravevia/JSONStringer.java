package org.dravevia;

import java.io.StringWriter;

/**
 * A JSONStringer is a convenience class that extends JSONWriter
 * by wrapping a StringWriter.
 */
public class JSONStringer extends JSONWriter {

	/**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
	public JSONStringer() {
		super(new StringWriter());
	}

	/**
     * Return the JSON text. This method is used to obtain the product of the JSONStringer
     * instance. It will return <code>null</code> if there was a
     * problem in the construction of the JSON text (such as the calls to
     * <code>array</code> were not properly balanced with calls to
     * <code>endArray</code>).
     * @return The JSON text.
     */
	@Override
	public String toString() {
		// Text is returned only in mode 'd'. Any other mode, such as after unbalanced array or
		// object calls, gives null.
		return this.mode == 'd' ? this.writer.toString() : null;
	}
}
