package com.zenbevio.secure.customize.tc58.http;

import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP clients of the kit. They share one connection pool, so ConnectionCleaner can release
 * their connections.
 */
public class HttpClientFactory {

	private static final int TIMEOUT_MS = 30 * 1000;

	private static final PoolingClientConnectionManager CONNECTIONS = new PoolingClientConnectionManager();

	public static HttpClient create() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
		return new DefaultHttpClient(CONNECTIONS, params);
	}

	public static void closeIdleConnections() {
		CONNECTIONS.closeIdleConnections(0, TimeUnit.MILLISECONDS);
	}
}
