package net.soltebex.android.registry;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.soltebex.android.action.IAction;
import net.soltebex.android.action.IItemAction;
import net.soltebex.android.ads.IAdImpl;
import net.soltebex.android.dao.IImageDao;
import net.soltebex.android.dao.IRemoteRecordDao;
import net.soltebex.android.entities.id.IDynamicIdentifierFilter;
import net.soltebex.android.entities.id.IIdentifier;
import net.soltebex.android.form.IFormItem;
import net.soltebex.android.layout.IAdLayout;
import net.soltebex.android.layout.IItemsLayout;
import net.soltebex.android.layout.IPageLayout;
import net.soltebex.android.layout.IViewItemsLayout;
import net.soltebex.android.registry.action.IActionDescriptor;
import net.soltebex.android.registry.action.IItemActionDescriptor;
import net.soltebex.android.registry.ads.IAdImplDescriptor;
import net.soltebex.android.registry.dao.IImageDaoDescriptor;
import net.soltebex.android.registry.dao.IRemoteRecordDaoDescriptor;
import net.soltebex.android.registry.form.IFormItemDescriptor;
import net.soltebex.android.registry.id.IDynamicIdentifierFilterDescriptor;
import net.soltebex.android.registry.id.IIdDescriptor;
import net.soltebex.android.registry.layout.IAdLayoutDescriptor;
import net.soltebex.android.registry.layout.IItemsLayoutDescriptor;
import net.soltebex.android.registry.layout.IPageLayoutDescriptor;
import net.soltebex.android.registry.osd.IStorageManagerDescriptor;
import net.soltebex.android.registry.osd.IStrictModeDescriptor;
import net.soltebex.android.util.Log;
import net.soltebex.android.util.plugin.DefaultRegistry;
import net.soltebex.android.util.plugin.IPluginDescriptor;

/**
 * Application plugin registry
 * 
 */
public class DiaappRegistry extends DefaultRegistry {
    // DAO cache, keyed by DAO type and connector URL
    private final HashMap<String, Object> coCache;
    
    /**
     * Create diaapp plugin registry
     */
    public DiaappRegistry(Context poContext) {
        super(new Class[] {
                IIdDescriptor.class,
                IDynamicIdentifierFilterDescriptor.class,
                IPageLayoutDescriptor.class,
                IItemsLayoutDescriptor.class,
                IAdLayoutDescriptor.class,
                IRemoteRecordDaoDescriptor.class,
                IImageDaoDescriptor.class,
                IFormItemDescriptor.class,
                IStrictModeDescriptor.class,
                IStorageManagerDescriptor.class,
                IActionDescriptor.class,
                IItemActionDescriptor.class,
                IAdImplDescriptor.class
            }, poContext);
        coCache = new HashMap<String, Object>();
    }
    
    /* (non-Javadoc)
     * @see net.soltebex.android.util.plugin.DefaultRegistry#scanForPlugins(java.lang.Class)
     */
    @Override
	public <C extends IPluginDescriptor<?>> void scanForPlugins(Class<C> poPluginInterface) throws IOException {
        super.scanForPlugins(poPluginInterface);
    }
    
    /* (non-Javadoc)
     * @see net.soltebex.android.util.plugin.DefaultRegistry#getDescriptorByName(java.lang.Class, java.lang.String)
     */
    @Override
	public <T extends IPluginDescriptor<?>> T getDescriptorByName(Class<T> poCategory, String pSName) {
        return super.getDescriptorByName(poCategory, pSName);
    }
    
    /**
     * Get OS-dependant plugin
     */
    @SuppressWarnings("unchecked")
	public <P> P getOSDPlugin(Class<? extends IOSDependantPluginDescriptor<P>> poDescriptorClass) {
    	IOSDependantPluginDescriptor<P> loDescriptor = (IOSDependantPluginDescriptor<P>) coOSDependantPluginCategories.get(poDescriptorClass);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get an id descriptor from a name
     */      
    public IIdDescriptor getIdentifierDescriptor(String pSName) {
        return getDescriptorByName(IIdDescriptor.class, pSName);
    }
    
    /**
     * Get an id descriptor from a name
     */      
    public IIdentifier getIdentifier(String pSName) {
        // Get plugin descriptor
        IIdDescriptor loDescriptor = getDescriptorByName(IIdDescriptor.class, pSName);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get an action descriptor from an action type
     */
    public IActionDescriptor getActionDescriptor(String pSType) {
        return getDescriptorByName(IActionDescriptor.class, pSType);
    }
    
    /**
     * Get an action descriptor from an action type
     */
    public IAction getAction(String pSType) {
        // Get plugin descriptor
        IActionDescriptor loDescriptor = getDescriptorByName(IActionDescriptor.class, pSType);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get an action descriptor from an action type
     */
    public IItemActionDescriptor getItemActionDescriptor(String pSType) {
        return getDescriptorByName(IItemActionDescriptor.class, pSType);
    }
    
    /**
     * Get an action descriptor from an action type
     */
    public IItemAction getItemAction(String pSType) {
        // Get plugin descriptor
        IItemActionDescriptor loDescriptor = getDescriptorByName(IItemActionDescriptor.class, pSType);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get a page layout descriptor from a layout name
     */
    public IPageLayoutDescriptor getPageLayoutDescriptor(String pSName) {
        return getDescriptorByName(IPageLayoutDescriptor.class, pSName);
    }
    
    /**
     * Get a page layout descriptor from a layout name
     */
    public IPageLayout getPageLayout(String pSName) {
        // Get plugin descriptor
        IPageLayoutDescriptor loDescriptor = getDescriptorByName(IPageLayoutDescriptor.class, pSName);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get an items layout descriptor from a layout name
     */
    public IItemsLayoutDescriptor getItemsLayoutDescriptor(String pSName) {
        return getDescriptorByName(IItemsLayoutDescriptor.class, pSName);
    }
    
    /**
     * Get a view items layout plugin from a layout name
     */
    public IViewItemsLayout getViewItemsLayout(String pSName) {
        // Get plugin descriptor
        IItemsLayoutDescriptor loDescriptor = getDescriptorByName(IItemsLayoutDescriptor.class, pSName);
        if (loDescriptor == null) {
        	return null;
        }
        else {
	        IItemsLayout loLayout = loDescriptor.getPlugin();
	        return (loLayout instanceof IViewItemsLayout) ? (IViewItemsLayout)loLayout : null;
        }
    }
    
    /**
     * Get an items layout plugin from a layout name
     */
    public IItemsLayout getItemsLayout(String pSName) {
        // Get plugin descriptor
        IItemsLayoutDescriptor loDescriptor = getDescriptorByName(IItemsLayoutDescriptor.class, pSName);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get an ad layout descriptor from a layout name
     */
    public IAdLayoutDescriptor getAdLayoutDescriptor(String pSName) {
        return getDescriptorByName(IAdLayoutDescriptor.class, pSName);
    }
    
    /**
     * Get an ad layout plugin from a layout name
     */
    public IAdLayout getAdLayout(String pSName) {
        // Get plugin descriptor
        IAdLayoutDescriptor loDescriptor = getDescriptorByName(IAdLayoutDescriptor.class, pSName);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get an ad implementation descriptor from a plugin name
     */
    public IAdImplDescriptor getAdImplDescriptor(String pSName) {
        return getDescriptorByName(IAdImplDescriptor.class, pSName);
    }
    
    /**
     * Get an ad plugin from a plugin name
     */
    public IAdImpl getAdImpl(String pSName) {
        // Get plugin descriptor
        IAdImplDescriptor loDescriptor = getDescriptorByName(IAdImplDescriptor.class, pSName);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get a form item descriptor from a form item type
     */
    public IFormItemDescriptor getFormItemDescriptor(String pSName) {
        return getDescriptorByName(IFormItemDescriptor.class, pSName);
    }
    
    /**
     * Get a form item plugin from a form item type
     */
    public IFormItem getFormItem(String pSName) {
        // Get plugin descriptor
        IFormItemDescriptor loDescriptor = getDescriptorByName(IFormItemDescriptor.class, pSName);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get an image DAO descriptor from a DAO name
     */
    public IImageDaoDescriptor getImageDaoDescriptor(String pSName) {
        return getDescriptorByName(IImageDaoDescriptor.class, pSName);
    }
    
    /**
     * Get an image DAO descriptor from a DAO name
     */
    public IImageDao getImageDao(String pSName) {
        // Get plugin descriptor
        IImageDaoDescriptor loDescriptor = getDescriptorByName(IImageDaoDescriptor.class, pSName);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get an image DAO descriptor from a DAO name
     */
    public IImageDao getImageDaoByURI(String pSConnectorURI) {
        IImageDao loDao = null;
		if (pSConnectorURI != null) {
	        int liPosType = pSConnectorURI.indexOf(':');
	        if (liPosType != -1) {
	            // Get DAO by name
	            loDao = getImageDao(pSConnectorURI.substring(0, liPosType));
	        }
		}
        return loDao;
    }
    
    
    /**
     * Get a remote record DAO descriptor from a DAO name
     */
    public IRemoteRecordDaoDescriptor getRemoteRecordDaoDescriptor(String pSName) {
        return getDescriptorByName(IRemoteRecordDaoDescriptor.class, pSName);
    }
    
    /**
     * Get a remote record DAO plugin from a DAO name
     */
    public IRemoteRecordDao getRemoteRecordDao(String pSName) {
        // Get plugin descriptor
        IRemoteRecordDaoDescriptor loDescriptor = getDescriptorByName(IRemoteRecordDaoDescriptor.class, pSName);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
    
    /**
     * Get a DAO from an URI
     * 
     * <p>
     * Result DAO is cached for future uses.
     * </p>
     */
    public IRemoteRecordDao getDaoByURI(String pSConnectorURI) {
        IRemoteRecordDao loDao = null;
		if (pSConnectorURI == null) {
			// Nothing to return
		}
		else {
	        int liPosType = pSConnectorURI.indexOf(':');
	        if (liPosType == -1) {
	            // Nothing to return
	        }
	        else {
	            String lSDaoType = pSConnectorURI.substring(0, liPosType);
		        String lSURLPart = pSConnectorURI.substring(liPosType+1);
	            String lSKey = "dao:" + lSDaoType + ":" + lSURLPart;
	            loDao = (IRemoteRecordDao)coCache.get(lSKey);
	            if (loDao == null) {
		            // Get DAO by name
		            loDao = getRemoteRecordDao(lSDaoType);
		            if (loDao == null) {
		                // DAO not found, stop here
		            }
		            else {
		                // Set DAO base URL
			            try {
			                URL leURL = new URL(lSURLPart);
			                loDao.setConnectorURL(leURL);
			                
							// Cache the DAO
							coCache.put(lSKey, loDao);
		            	}
			            catch (MalformedURLException leURL) {
			                Log.e("DiaAppLib", "Malformed URL : " + lSURLPart, leURL);
			                return null;
						}
		            }
	            }
	        }
		}
		return loDao;
    }
    
    /**
     * Get a DAO from an id
     * 
     * <p>
     * Result DAO is cached for future uses.
     * </p>
     */
    public IRemoteRecordDao getDaoById(IIdentifier poIdentifier) {
        IRemoteRecordDao loDao;
		if (poIdentifier == null) {
			// Nothing to return
		    loDao = null;
		}
		else {
            String lSDaoType = poIdentifier.getDAOType();
            String lSURLPart = poIdentifier.getConnectorPrefix();
            String lSKey = "dao:" + lSDaoType + ":" + lSURLPart;
            loDao = (IRemoteRecordDao)coCache.get(lSKey);
            if (loDao == null) {
                // Get DAO by type
                loDao = getRemoteRecordDao(lSDaoType);
                if (loDao == null) {
                    // DAO not found, stop here
                }
                else {
                    // Set DAO base URL
                    try {
                        URL leURL = new URL(lSURLPart);
                        loDao.setConnectorURL(leURL);

                        // Cache the DAO
                        coCache.put(lSKey, loDao);
                    }
                    catch (MalformedURLException leURL) {
                        Log.e("DiaAppLib", "Malformed URL : " + lSURLPart, leURL);
                        return null;
                    }
                }
            }
		}
		return loDao;
    }
    
    /**
     * Get an dynamic identifier filter descriptor from a name
     */
    public IDynamicIdentifierFilterDescriptor getDynamicFilterDescriptor(String pSName) {
        return getDescriptorByName(IDynamicIdentifierFilterDescriptor.class, pSName);
    }
    
    /**
     * Get an dynamic identifier filter descriptor from a name
     */
    public IDynamicIdentifierFilter getDynamicFilter(String pSName) {
        // Get plugin descriptor
        IDynamicIdentifierFilterDescriptor loDescriptor = getDescriptorByName(IDynamicIdentifierFilterDescriptor.class, pSName);
        return loDescriptor == null ? null : loDescriptor.getPlugin();
    }
}
