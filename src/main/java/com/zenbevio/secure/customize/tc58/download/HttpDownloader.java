/*
 * Downloads a URL to a file over Apache HttpClient and reports success as a boolean. download
 * builds a GET with redirects enabled, routes it through the system proxy on non-Wi-Fi networks,
 * asks for gzip, and on an HTTP 200 writes the body, decompressing it when the response is
 * gzip-encoded. Any failure yields false instead of an exception, and a partly written file is
 * deleted when writing fails.
 */
package com.zenbevio.secure.customize.tc58.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.message.BasicHeader;

import com.zenbevio.secure.customize.tc58.http.HttpClientFactory;

public class HttpDownloader {

	private static final Header ACCEPT_ENCODING = new BasicHeader(
		"Accept-Encoding", "gzip");

	private final Context context;

	public HttpDownloader(Context context) {
		this.context = context;
	}

	/**
	 * Only status 200 counts as success; a 206 or 304, for example, returns false and leaves dest
	 * untouched.
	 */
	public boolean download(String url, File dest) {
		boolean downloaded = false;
		try {
			HttpClient httpClient = HttpClientFactory.create();
			HttpClientParams.setRedirecting(httpClient.getParams(), true);
			HttpUriRequest methodGet = new HttpGet(url);
			applyProxy(methodGet);
			methodGet.addHeader(ACCEPT_ENCODING);
			HttpResponse response = httpClient.execute(methodGet);
			StatusLine status = response.getStatusLine();
			if (status != null && status.getStatusCode() == HttpStatus.SC_OK) {
				try {
					writeResponse(response, dest);
					downloaded = true;
				} catch (IOException e) {
					// Removing the file keeps a truncated download from being taken for a complete
					// one later.
					if (dest != null && dest.exists())
						dest.delete();
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (IllegalStateException e) {
		} catch (RuntimeException e) {
		}

		// Exceptions from client creation, execution or proxy lookup end here with downloaded
		// still false.
		return downloaded;
	}

	/**
	 * Detect and apply proxy settings.
	 * 
	 * @param request
	 */
	private void applyProxy(HttpUriRequest request) {
		ConnectivityManager manager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager == null ? null : manager
			.getActiveNetworkInfo();
		// Wi-Fi connections and the no-network case go direct; only other network types consult
		// the proxy settings.
		if (networkInfo == null
			|| networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			return;

		String host = Proxy.getHost(context);
		if (host == null)
			return;

		int port = Proxy.getPort(context);
		// A negative port means no proxy port is configured, so the request is left without a
		// proxy.
		if (port < 0)
			return;

		HttpHost httpHost = new HttpHost(host, port);
		ConnRouteParams.setDefaultProxy(request.getParams(), httpHost);
	}

	private static void writeResponse(HttpResponse response, File dest)
		throws IOException {
		InputStream in = null;
		try {
			in = getResponseStream(response);
			File dir = dest.getParentFile();
			// Parent directories are created first so a destination inside a not-yet-existing
			// folder can be written.
			if (dir != null && !dir.exists())
				dir.mkdirs();
			FileStreams.writeToFile(in, dest);
		} finally {
			if (in != null)
				in.close();
		}
	}

	private static InputStream getResponseStream(HttpResponse response)
		throws IOException {
		final HttpEntity entity = response.getEntity();
		// Matches header elements by exact name: "gzip, deflate" counts, while "x-gzip" does not
		// and the body is returned raw.
		boolean isGZipped = containsElement(entity.getContentEncoding(),
			"gzip");
		return isGZipped ? getDecodedStream(entity) : entity.getContent();
	}

	public static InputStream getDecodedStream(HttpEntity entity)
		throws IOException {
		InputStream in = entity.getContent();
		if (in == null)
			return in;

		Header contentEncoding = entity.getContentEncoding();
		if (contentEncoding == null)
			return in;

		String encoding = contentEncoding.getValue();
		if (encoding == null)
			return in;

		// Uses a substring test, unlike containsElement, so any value containing gzip is wrapped;
		// the GZIPInputStream constructor reads the gzip header at once and throws IOException if
		// it is not there.
		if (encoding.contains("gzip"))
			return new GZIPInputStream(in);

		return in;
	}

	private static boolean containsElement(Header header, String element) {
		if (header == null || element == null)
			return false;

		// getElements splits the header on commas, so each listed encoding is compared separately
		// and case-sensitively; "GZIP" does not match.
		for (HeaderElement headerElement : header.getElements())
			if (element.equals(headerElement.getName()))
				return true;

		return false;
	}

}
