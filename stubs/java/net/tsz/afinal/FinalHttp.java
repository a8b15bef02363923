// Stand-in for afinal's FinalHttp (net.tsz.afinal): file downloads over HttpURLConnection, off the main thread.
package net.tsz.afinal;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Downloads url into target. With isResume an existing file is continued through a Range
	 * request (appended when the server answers 206, rewritten when it answers 200).
	 */
	public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, isResume, callback);
		executor.execute(handler);
		return handler;
	}
}
