package org.dravevia;

/**
 * Implementors supply their own serialised form, which must be strictly valid JSON.
 */
public interface JSONString {
    /**
     * @return A strict JSON text.
     */
    String toJSONString();
}
