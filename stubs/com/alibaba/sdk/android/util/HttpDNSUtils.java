/* Stands in for the Alibaba SDK's HttpDNSUtils, which resolved hosts through Alibaba's HTTPDNS service: here the system resolver does it. */
package com.alibaba.sdk.android.util;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDNSUtils {

	public static HttpURLConnection getHttpURLConnection(String url, Context context) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}
}
