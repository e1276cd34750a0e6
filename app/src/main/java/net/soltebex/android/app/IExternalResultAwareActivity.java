package net.soltebex.android.app;

/**
 * Activity able to register listeners notified of the results of the activities it launches.
 */
public interface IExternalResultAwareActivity {

    /**
     * Registers a listener for a particular type of activity result.
     */
    void registerListener(int piRequestCode, IOnActivityResultListener poOnActivityResultListener);

}
