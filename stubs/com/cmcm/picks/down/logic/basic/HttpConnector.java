/* Stands in for the Cheetah download SDK's HttpConnector: opens a plain java.net connection. */
package com.cmcm.picks.down.logic.basic;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector {

	/** Returns null when the URL is not http(s) or cannot be opened. */
	public static HttpURLConnection getHttpURLConnection(URL url) {
		try {
			return (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			return null;
		} catch (ClassCastException e) {
			return null;
		}
	}
}
