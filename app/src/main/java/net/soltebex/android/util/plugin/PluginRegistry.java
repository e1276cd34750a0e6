package net.soltebex.android.util.plugin;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.soltebex.android.util.Log;

/**
 * Registry of plugins whose descriptor class names are listed in asset
 * files.
 * 
 * The classloader doesn't need to access directly to the file system which is
 * more fit for android.
 *
 * @param <T> plugin class
 * 
 */
public abstract class PluginRegistry<T> {

    /** Buffer size used when reading files. */
    private static final int BUFFER_SIZE = 512;

    /** The Android's Context used to read the plugins/* asset files. */
    private final Context coContext;

    /**
     * Constructor.
     * 
     * @param poContext
     *            The Android's Context used to read the plugins/* asset files
     */
    protected PluginRegistry(Context poContext) {
        coContext = poContext;
    }

    /**
     * Scan for plugins of the given class. In the context of android's
     * registries, this list of class names is not provided by a directory but
     * by the asset file 'plugins/<fully qualified class interface name>'.
     * 
     * @param poPluginInterface
     *            The interface which must be implemented by plugins.
     * @exception IOException
     *                Error while reading the plugin description file
     */
    protected <C extends T> void scanForPlugins(
        Class<C> poPluginInterface) throws IOException {
        AssetManager loAssets = coContext.getAssets();

        BufferedReader loReader = null;
        try {
            try {
                // The asset name is "plugins/" plus the interface's fully qualified name. For
                // example, interface a.b.IFoo reads plugins/a.b.IFoo.
                loReader = new BufferedReader(new InputStreamReader(
                    loAssets.open("plugins/" + poPluginInterface.getName())),
                    BUFFER_SIZE);
                String lSLine = null;
                while ((lSLine = loReader.readLine()) != null) {
                    // Each non-blank line not starting with '#' is one fully qualified descriptor
                    // class name. Surrounding spaces are ignored.
                    lSLine = lSLine.trim();

                    if (lSLine.length() > 0) {
                        // ignore if first char is a #
                        if (lSLine.charAt(0) != '#') {
                            // A failure on one line is logged and scanning continues with the next
                            // line. Runtime exceptions other than these are not caught here and
                            // end the scan.
                            try {
                                // TODO if the real class is not a subclass,
                                // error should be shown
                                Class<? extends C> loPluginDescriptorClass = (Class<? extends C>)Class
                                    .forName(lSLine);
                                // Descriptors need a no-argument constructor. setAccessible lets
                                // it be non-public.
                                Constructor<? extends C> loConstr = loPluginDescriptorClass
                                    .getDeclaredConstructor();
                                loConstr.setAccessible(true);
                                C loPluginDescriptor = loConstr.newInstance();
                                // Registration happens before init, so a descriptor stays
                                // registered even when its init fails.
                                register(poPluginInterface, loPluginDescriptor);
                                try {
                                    // Try to get and invoke a 'init' static
                                    // method
                                    //
                                    // if exceptions are raised, we just jump
                                    // to
                                    // next one
                                    Method loMethod = loPluginDescriptorClass
                                        .getMethod("init", new Class<?>[0]);
                                    // init is looked up with getMethod and called without a
                                    // target, so only a public static no-argument init is used.
                                    // Its absence is not an error.
                                    loMethod.invoke(null, null);

                                } catch (NoSuchMethodException loNSME) {
                                    // here, we don't want to raise an
                                    // exception as
                                    // the static init method is not
                                    // mandatory
                                } catch (NullPointerException loNPE) {
                                    Log.e("DiaAppLib",
                                        "[PluginRegistry] An initialization exists but can't be called",
                                        loNPE);
                                }
                            } catch (ClassNotFoundException loCFE) {
                                Log.e("DiaAppLib",
                                    "[PluginRegistry] Class not found", loCFE);
                            } catch (IllegalAccessException loIAE) {
                                Log.e("DiaAppLib",
                                    "[PluginRegistry] An initialization exists but can't be called",
                                    loIAE);
                            } catch (NoSuchMethodException loNSME) {
                                Log.e("DiaAppLib",
                                    "[PluginRegistry] Class not found", loNSME);
                            } catch (InstantiationException loIe) {
                                Log.e("DiaAppLib",
                                    "[PluginRegistry] An initialization exists but can't be called",
                                    loIe);
                            } catch (InvocationTargetException loTIE) {
                                Log.e("DiaAppLib",
                                    "[PluginRegistry] An exception has occured during initialization process",
                                    loTIE.getTargetException());
                            }
                        } // end if '#'
                    } // end if empty line
                } // end while lines
            } catch (IOException loIE) {
                // A missing or unreadable file is logged rather than thrown. Descriptors already
                // registered from earlier lines stay.
                Log.e("DiaAppLib", "[PluginRegistry] Can't read file "
                    + "plugins/" + poPluginInterface.getName()
                    + ", jump to next one", loIE);
            }
        } finally {
            // The reader is closed on every path, and a failure while closing is ignored.
            if (loReader != null) {
                try {
                    loReader.close();
                } catch (IOException loEx2) {
                    // nothing
                }
            }
        }
    }


    /**
     * Register a plugin.
     * 
     * @param poCategory
     *            The plugin category
     * @param poPluginDescriptor
     *            The plugin to register
     */
    public abstract <C extends T, P extends C> C register(
        Class<C> poCategory, P poPluginDescriptor);

}
