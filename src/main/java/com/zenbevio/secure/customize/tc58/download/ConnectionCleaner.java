package com.zenbevio.secure.customize.tc58.download;

import com.zenbevio.secure.customize.tc58.http.HttpClientFactory;

public class ConnectionCleaner {

	/** Closes the kit's idle HTTP connections, e.g. after a payment timed out. */
	public static void cleanup() {
		HttpClientFactory.closeIdleConnections();
	}
}
