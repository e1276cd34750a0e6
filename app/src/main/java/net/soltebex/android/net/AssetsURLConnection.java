package net.soltebex.android.net;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.soltebex.android.util.Log;

/**
 * URL connection that opens Android assets
 * 
 */
public class AssetsURLConnection extends URLConnection {
	// Should be disposed when closing
	private InputStream coStream;
	
	/**
	 * Build a new URL connection
	 */
	public AssetsURLConnection(URL poURL) {
		super(poURL);
	}
	
	/* (non-Javadoc)
	 * @see java.net.URLConnection#connect()
	 */
	@Override
	public void connect() throws IOException {
		// Format correct path
		String lSPath = url.getPath();
		if (lSPath.startsWith("/")) {
			lSPath = lSPath.substring(1);
		}
		
		AssetManager loAssets = AndroidURLStreamHandlerFactory.getInstance().getContext().getAssets();
		Log.d("DiaAppLib", "loading from assets : §", lSPath);
		coStream = loAssets.open(lSPath, AssetManager.ACCESS_STREAMING);

		// Flag it connected
		connected = true;
	}

	/* (non-Javadoc)
	 * @see java.net.URLConnection#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		if (!connected) {
			connect();
		}
		return coStream;
	}
}
