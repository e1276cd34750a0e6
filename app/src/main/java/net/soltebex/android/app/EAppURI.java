/*
 * Enumerates the configured application URIs, each paired with a short code; valueForCode maps a
 * code back to its constant by scanning the constants from last to first.
 */
package net.soltebex.android.app;

/**
 * Liste des URL configurées
 */
public enum EAppURI {

    MAIN_URI("url"), //
    REGISTER_DEVICE_URI("registerurl"), //
    UNREGISTER_DEVICE_URI("unregisterurl");

    private final String cSCode;


    EAppURI(String pSCode) {
        cSCode = pSCode;
    }

    public String getCode() {
        return cSCode;
    }

    public static EAppURI valueForCode(String pSCode) {
        EAppURI[] laETypes = values();
        for (int i = laETypes.length - 1; i >= 0; i--) {
            // Calling equals on the stored code means a null argument matches nothing, so it
            // returns null instead of throwing.
            if (laETypes[i].getCode().equals(pSCode)) {
                return laETypes[i];
            }
        }

        return null;
    }

}
