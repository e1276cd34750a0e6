/*
 * Holds one file on the device and deletes it on cleanup, which finalize also calls, so collection
 * removes it if cleanup was never called.
 */
package net.soltebex.android.util;

import java.io.File;

/**
 * Physical file on device, deleted on cleanup or when garbage collected
 */
public class TransientFile implements ITransientPhysicalObject
{
    private final File  coFile;

    public TransientFile(File poFile)
    {
        this.coFile = poFile;
    }

    @Override
    protected void finalize()
    {
        this.cleanup();
    }

    @Override
    public File getObject()
    {
        return this.coFile;
    }

    @Override
    public void cleanup()
    {
        // The existence check makes a repeated cleanup, such as the finalize call after an
        // explicit one, do nothing.
        if ( this.coFile.exists() == true )
        {
            this.coFile.delete();
        }
    }
}
