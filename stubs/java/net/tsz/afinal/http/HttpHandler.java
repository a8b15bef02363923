// Stand-in for afinal's HttpHandler (net.tsz.afinal): one running download; stop() ends it.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
	private static final long PROGRESS_INTERVAL_MS = 1000;

	private final String url;
	private final File target;
	private final boolean isResume;
	private final AjaxCallBack<T> callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile boolean stopped;

	public HttpHandler(String url, String target, boolean isResume, AjaxCallBack<T> callBack) {
		this.url = url;
		this.target = new File(target);
		this.isResume = isResume;
		this.callBack = callBack;
	}

	/** Stops the transfer; no callback follows. */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			long have = isResume && target.isFile() ? target.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && have > 0) {
				// The file already holds everything the server has.
				success();
				return;
			}
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				fail(new IOException("HTTP " + code + " " + conn.getResponseMessage()), code, conn.getResponseMessage());
				return;
			}
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? have : 0;
			long length = conn.getContentLength();
			long total = length < 0 ? 0 : current + length;
			File dir = target.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buf = new byte[8192];
				long last = 0;
				int n;
				while (!stopped && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					long now = SystemClock.uptimeMillis();
					if (now - last >= PROGRESS_INTERVAL_MS) {
						last = now;
						loading(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!stopped) {
				loading(total == 0 ? current : total, current);
				success();
			}
		} catch (final IOException e) {
			fail(e, 0, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void success() {
		post(new Runnable() {
			public void run() {
				callBack.onSuccess((T) target);
			}
		});
	}

	private void fail(final Throwable t, final int errorNo, final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(t, errorNo, msg);
			}
		});
	}

	private void post(final Runnable r) {
		main.post(new Runnable() {
			public void run() {
				if (!stopped) {
					r.run();
				}
			}
		});
	}
}
