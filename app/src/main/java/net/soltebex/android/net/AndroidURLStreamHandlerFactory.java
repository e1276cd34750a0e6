package net.soltebex.android.net;

import android.content.Context;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.HashMap;

/**
 * Android URL stream handler factory
 * 
 */
public class AndroidURLStreamHandlerFactory implements URLStreamHandlerFactory {
    private static final AndroidURLStreamHandlerFactory coInstance = new AndroidURLStreamHandlerFactory();
    
    private final HashMap<String, URLStreamHandler> coHandlers = new HashMap<String, URLStreamHandler>();
    
    private Context coContext;
    
    /**
     * Get singleton instance
     */
	public static AndroidURLStreamHandlerFactory getInstance() {
		return coInstance;
	}
	
	/**
	 * Define application context
	 */
	public void setContext(Context poContext) {
		coContext = poContext;
	}
	
	/**
	 * Get application context
	 */
	public Context getContext() {
		return coContext;
	}
	
	/* (non-Javadoc)
	 * @see java.net.URLStreamHandlerFactory#createURLStreamHandler(java.lang.String)
	 */
	@Override
	public URLStreamHandler createURLStreamHandler(String pSProtocol) {
		URLStreamHandler loHandler = coHandlers.get(pSProtocol);
		if (loHandler == null) {
			// Search for a handler
			if ("assets".equalsIgnoreCase(pSProtocol)) {
				loHandler = new AssetsURLStreamHandler();
			}
			if (loHandler != null) {
				// Register the handler for future users
				coHandlers.put(pSProtocol, loHandler);
			}
		}
		return loHandler;
	}
}
