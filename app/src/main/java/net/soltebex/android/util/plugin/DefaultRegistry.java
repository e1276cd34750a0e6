/*
 * Holds the plugin descriptors found by the PluginRegistry asset scan in two stores. Ordinary
 * categories get a map keyed by lower-cased descriptor name. OS-dependent categories keep a single
 * descriptor, the one with the highest minimum SDK level the device still meets. The constructor
 * scans each requested category. scanForPlugins prepares the name map before the base scan calls
 * back into register, and iterator and getDescriptorByName read those maps afterwards.
 */
package net.soltebex.android.util.plugin;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.soltebex.android.registry.IOSDependantPluginDescriptor;
import net.soltebex.android.util.Log;

/**
 * Registry based on Strings.
 */
public class DefaultRegistry extends PluginRegistry<IPluginDescriptor<?>> {

    /** For each plugin category, a map of plugin descriptors by lower-cased name */
    protected final Map<Class<? extends IPluginDescriptor<?>>, Map<String, IPluginDescriptor<?>>> coPluginCategories;

    /** For each OS dependant plugin category, the retained plugin descriptor */
    protected final Map<Class<? extends IPluginDescriptor<?>>, IOSDependantPluginDescriptor<?>> coOSDependantPluginCategories;

    /**
     * Constructor.
     * 
     * @param paoSearchedPluginTypes
     *            the plugin categories to scan for
     * @param poContext
     *            the Android's Context used to read the plugin files
     */
    public DefaultRegistry(Class<?>[] paoSearchedPluginTypes, Context poContext) {
        super(poContext);
        coPluginCategories = new HashMap<Class<? extends IPluginDescriptor<?>>, Map<String, IPluginDescriptor<?>>>();
        coOSDependantPluginCategories = new HashMap<Class<? extends IPluginDescriptor<?>>, IOSDependantPluginDescriptor<?>>();
        int i = 0;
        for (i = 0; i < paoSearchedPluginTypes.length; i++) {
            // Each category is scanned in its own try, so a failure is logged and the remaining
            // categories are still loaded.
            try {
                scanForPlugins((Class<IPluginDescriptor<?>>)paoSearchedPluginTypes[i]);
            } catch (Exception lePb) {
                Log.e("DiaAppLib", paoSearchedPluginTypes[i]
                                   + " : Plugin loading failed", lePb);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.soltebex.android.util.plugin.PluginRegistry#scanForPlugins(java.lang.Class)
     */
    @Override
    protected <C extends IPluginDescriptor<?>> void scanForPlugins(
        Class<C> poPluginInterface) throws IOException {
        // OS-dependent categories get no name map; they are stored in
        // coOSDependantPluginCategories by register instead.
        if (!IOSDependantPluginDescriptor.class.isAssignableFrom(poPluginInterface)) {
            coPluginCategories.put(poPluginInterface, new HashMap<String, IPluginDescriptor<?>>());
        }
        // The map must exist before this call, because the base scan calls register, which reads
        // the category map without a null check.
        super.scanForPlugins(poPluginInterface);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.soltebex.android.util.plugin.PluginRegistry#register(java.lang.Class,
     * java.lang.Object)
     */
    @Override
    public <C extends IPluginDescriptor<?>, P extends C> C register(
        Class<C> poCategory, P poPluginDescriptor) {
        if (IOSDependantPluginDescriptor.class.isAssignableFrom(poCategory)) {
            IOSDependantPluginDescriptor<?> loOSDPluginDescriptor = (IOSDependantPluginDescriptor<?>)poPluginDescriptor;

            // A descriptor needing a newer SDK than the device runs is rejected and null is
            // returned.
            if (loOSDPluginDescriptor.getMinAndroidVersion() > Build.VERSION.SDK_INT) {
                return null;
            } else {
                IOSDependantPluginDescriptor<?> loPreviousDescriptor = coOSDependantPluginCategories.get(poCategory);
                // The previous descriptor wins only when its minimum level is strictly higher, so
                // an equal level lets the later one replace it. With device SDK 19 and minimum
                // levels 9, 14, 21 and 11 registered in that order, 14 replaces 9, 21 is too new
                // and 11 is lower than 14, so 14 is kept.
                if (loPreviousDescriptor != null
                    && loPreviousDescriptor.getMinAndroidVersion() > loOSDPluginDescriptor.getMinAndroidVersion()) {
                    return null;
                } else {
                    coOSDependantPluginCategories.put(poCategory, loOSDPluginDescriptor);
                }
            }

        } else {
            Map<String, IPluginDescriptor<?>> loDescriptors = coPluginCategories.get(poCategory);
            // Names are compared lower-cased and the first descriptor registered under a name is
            // kept; a later duplicate is dropped but is still logged and returned below.
            if (!loDescriptors.containsKey(poPluginDescriptor.getName().toLowerCase())) {
                loDescriptors.put(poPluginDescriptor.getName().toLowerCase(), poPluginDescriptor);
            }

        }
        Log.v("DiaAppLib", "Plugin § registered", poPluginDescriptor.getClass());
        return poPluginDescriptor;
    }

    /**
     * Iterate over the plugin descriptors registered for a category.
     */
    @SuppressWarnings("unchecked")
    public <T extends IPluginDescriptor<?>> Iterator<T> iterator(
        Class<T> poCategory) {
        // Only categories with a name map can be iterated; OS-dependent categories never get one.
        return (Iterator<T>)coPluginCategories.get(poCategory).values()
            .iterator();
    }

    /**
     * Find a plugin descriptor of a category by its name, ignoring case.
     */
    @SuppressWarnings("unchecked")
    protected <T extends IPluginDescriptor<?>> T getDescriptorByName(
        Class<T> poCategory, String pSName) {
        T loDescriptor = null;
        // A null name only logs a warning and yields null.
        if (pSName == null) {
            Log.w("DiaAppLib", "Requesting a plugin of category § with null name",
                poCategory);
        } else {
            Map<String, IPluginDescriptor<?>> loDescriptors = coPluginCategories.get(poCategory);
            if (loDescriptors != null) {
                // The lookup lower-cases the requested name, so "Foo" finds a descriptor named
                // "foo"; an unknown category or name gives null.
                loDescriptor = (T)loDescriptors.get(pSName.toLowerCase());
            }
        }
        return loDescriptor;
    }

}
