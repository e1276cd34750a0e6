package net.soltebex.android.dao.net;

import java.net.URL;
import java.util.Map;

import net.soltebex.android.dao.DaoException;

/**
 * Interface allowing to handle HTTP requests.
 */
public interface IRequestHandler {
	/**
	 * Send an HTTP request to the specified URL.
	 * @param url
	 * The request URL.
	 * @return
	 * An object giving access to the HTTP resource associated to the request.
	 * @throws DaoException
	 * If an error occurs while trying to get the resource associated to the request.
	 */
	public HTTPResource sendRequest(URL url) throws DaoException;
	
	/**
	 * Post the specified parameters to the specified URL.
	 * @param url
	 * The request URL.
	 * @param parameters
	 * The parameters to be sent with the request.
	 * @throws DaoException
	 * If an I/O exception occurs.
	 */
	public void postData(URL url, Map<String, Object> parameters) throws DaoException;
}
