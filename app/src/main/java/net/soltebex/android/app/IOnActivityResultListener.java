package net.soltebex.android.app;

import android.content.Intent;

import java.util.EventListener;

/**
 * The request code is passed back, so one listener registered for several codes can tell them
 * apart.
 */
public interface IOnActivityResultListener extends EventListener {

    /**
     * Called back on result code
     * @param pIRequestCode
     * @param pIResultCode
     * @param pOData
     */
    void onResultCode(int pIRequestCode, int pIResultCode, Intent pOData);

}
