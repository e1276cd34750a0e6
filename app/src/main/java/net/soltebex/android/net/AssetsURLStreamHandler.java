/*
 * Stream handler for the "assets" protocol. openConnection returns an AssetsURLConnection, which
 * opens the URL path from the application assets through the context held by
 * AndroidURLStreamHandlerFactory. toExternalForm rebuilds the URL text from its parts.
 */
package net.soltebex.android.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL Scheme/protocol for handling "assets://" urls (share Android 
 * assets as network ressources)
 * 
 */
public class AssetsURLStreamHandler extends URLStreamHandler {

	/* (non-Javadoc)
	 * @see java.net.URLStreamHandler#openConnection(java.net.URL)
	 */
	@Override
	protected URLConnection openConnection(URL poURL)
			throws IOException {
		// A new connection is made on each call; no asset is opened until connect or
		// getInputStream runs.
		return new AssetsURLConnection(poURL);
	}

	/* (non-Javadoc)
	 * @see java.net.URLStreamHandler#toExternalForm(java.net.URL)
	 */
	@Override
    protected String toExternalForm(URL poUrl) {
        int len = 0;
        len += poUrl.getProtocol().length() + 3; // for : + // 
        if(poUrl.getAuthority() != null && poUrl.getAuthority().length() > 0)
            len += poUrl.getAuthority().length(); 
        if(poUrl.getPath() != null)
            len += poUrl.getPath().length(); 
        if(poUrl.getQuery() != null)
            len += poUrl.getQuery().length() + 1; // for ?
        if(poUrl.getRef() != null)
            len += poUrl.getRef().length() + 1; // for #
        
        StringBuilder result = new StringBuilder(len);
        result.append(poUrl.getProtocol());
        result.append("://");
        if(poUrl.getAuthority() != null && poUrl.getAuthority().length() > 0)
            result.append(poUrl.getAuthority());
        if(poUrl.getPath() != null)
            result.append(poUrl.getPath());
        if(poUrl.getQuery() != null) {
            result.append('?'); 
            result.append(poUrl.getQuery());
        }
        if(poUrl.getRef() != null) {
            result.append("#"); 
            result.append(poUrl.getRef());
        }
        return result.toString();
    }
}
