/*
 * Shows web pages in a WebView under a title bar and keeps a title stack in step with web history.
 * loadUrl opens a new root page; if the views are not built yet, the URL waits in pendingUrl until
 * initViews. WebViewPageClient pushes or resets titles as links are followed and toggles the
 * progress bar and refresh button. Each finished page asks webShowHandler to swap the progress
 * container for the WebView. goBack and the left button pop a title while history remains, or
 * leave through the base class. DownloadHandler hands downloads to the system DownloadManager and
 * names APK files from the link's "name" parameter.
 */
package ryc.phone580.cn.Fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ryc.phone580.cn.R;
import ryc.phone580.cn.tools.ToolUtil;

public class WebViewFragment extends BaseFragment {

	public static final String TAG = "WebViewFragment";
	private WebView webView;
	public View mContentView;
	public TextView titleView;
	private RelativeLayout rightButtonLayout;
	private WebViewClient pageClient = new WebViewPageClient();
	private ImageView refreshButton;
	/**
	 * Titles are pushed when a followed link opens a page (other than a new root) and popped on each
	 * back step.
	 */
	private List<String> titleHistory = new ArrayList<String>();
	private ProgressBar progressBar;
	private LinearLayout progressContainer;
	/**
	 * Holds the URL of a loadUrl call made before onCreateView; only the most recent one is kept.
	 */
	private String pendingUrl = null;
	
	
	/**
	 * The message content is ignored; any message hides the progress container and reveals the
	 * WebView.
	 */
	Handler webShowHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			
			progressContainer.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			
		};
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContentView = inflater.inflate(R.layout.ryc_webview_fragment_layout,
				container, false);
		initViews();

		return mContentView;
	}

	@Override
	public void goBack() {
		// If history remains but the title stack is empty, there is no title to restore, so the
		// page is cleared and control goes to the base class instead of stepping back.
		if (webView.canGoBack()) {
			if (titleHistory.size() > 0) {
				String t = titleHistory.remove(titleHistory.size() - 1);
				titleView.setText(t);
				webView.goBack();
				// 还不能返回，则退回到列表
			} else {
				webView.loadUrl("");
				webView.clearHistory();
				super.goBack();
			}
		} else {
			titleHistory.clear();
			webView.loadUrl("");
			webView.clearHistory();
			super.goBack();
		}
	}

	private void initViews() {

		RelativeLayout leftButtonLayout = (RelativeLayout) mContentView
				.findViewById(R.id.ryc_left_raly);
		rightButtonLayout = (RelativeLayout) mContentView
				.findViewById(R.id.ryc_right_raly);
		leftButtonLayout.setVisibility(View.VISIBLE);
		// Repeats goBack's steps, reaching the base class through WebViewFragment.super because
		// this code runs in an anonymous class.
		leftButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					if (titleHistory.size() > 0) {
						String t = titleHistory.remove(titleHistory.size() - 1);
						titleView.setText(t);
						webView.goBack();
						// 还不能返回，则退回到列表
					} else {
						webView.loadUrl("");
						webView.clearHistory();
						WebViewFragment.super.goBack();
					}
				} else {
					titleHistory.clear();
					webView.loadUrl("");
					webView.clearHistory();
					WebViewFragment.super.goBack();
				}
			}
		});
		rightButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView != null) {
					webView.scrollBy(0, 0);
					webView.reload();
				}
			}
		});

		titleView = (TextView) mContentView.findViewById(R.id.title_text);
		titleView.setText("书城");
		refreshButton = (ImageView) mContentView
				.findViewById(R.id.title_right_btn);
		refreshButton.setImageResource(R.drawable.refresh);
		// With the icon not clickable, taps fall through to rightButtonLayout, whose listener
		// reloads the page.
		refreshButton.setClickable(false);
		progressBar = (ProgressBar) mContentView.findViewById(R.id.press);
		progressContainer = (LinearLayout) mContentView.findViewById(R.id.book_defail_progress_container);
		webView = (WebView) mContentView.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setDownloadListener(new DownloadHandler());
		// No cache is used, so every load and reload fetches from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(pageClient);
		webView.setWebChromeClient(new CustomWebChromeClient());
		// Delivers a URL that was requested before the WebView existed.
		if (pendingUrl != null) {
			loadUrl(pendingUrl);
		}
	}

	public void loadUrl(String url) {
		if (webView != null) {
			titleHistory.clear();
			// getParamValue returns "" when "title" is absent, so the isEmpty check keeps the
			// current title in that case.
			String title = getParamValue(url, "title");
			if (title != null && !title.isEmpty()) {
				if (titleView != null) {
					titleView.setText(title);
				}
			}
			webView.loadUrl(url);
			webView.clearHistory();
		} else {
			// The URL is loaded later by initViews once the views exist.
			pendingUrl = url;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	class WebViewPageClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A bookId link pushes the current title and shows the detail title. A link carrying
			// both key and title becomes a new root, and history and the title stack are reset. Any
			// other link pushes the current title and keeps it.
			if (hasParam(url, "bookId")) {
				titleHistory.add(titleView.getText().toString());
				titleView.setText("详情");
			} else {
				if (hasParam(url, "key") && hasParam(url, "title")) {
					webView.clearHistory();
					titleHistory.clear();
					String title = getParamValue(url, "title");
					titleView.setText(title);
				} else {
					titleHistory.add(titleView.getText().toString());
				}

			}
			// Falling through to the default lets the WebView load the URL itself after the titles
			// are updated.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// While a page loads, the refresh button is hidden, so it can't trigger a reload
			// mid-load.
			progressBar.setVisibility(View.VISIBLE);
			rightButtonLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			rightButtonLayout.setVisibility(View.VISIBLE);
			// Only the first finished page has a visible effect, since later messages find the
			// WebView already shown.
			webShowHandler.sendEmptyMessage(0);
		}
	}

	class CustomWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	}
	/**
	 * Looks only after the first "?", or at the whole text if there is none. Pieces split on "&"
	 * without "=" are skipped, and names are decoded and trimmed before matching. For example,
	 * "x?key=1&title=Top%20Books" with "title" gives "Top Books". The first match wins, and ""
	 * means absent.
	 */
	private String getParamValue(String url, String name) {
		int i = url.indexOf("?");
		if (i != -1)
			url = url.substring(i + 1);
		StringTokenizer tokenizer = new StringTokenizer(
				url, "&");
		String param;
		while (tokenizer.hasMoreTokens()) {
			param = tokenizer.nextToken();
			int j = param.indexOf('=');
			if (j < 0)
				continue;
			if (urlDecode(param.substring(0, j)).trim().equals(name))
				return urlDecode(param.substring(j + 1));
		}
		return "";
	}
	/**
	 * Uses the same scan as getParamValue but checks only names, so "bookId=" with an empty value
	 * still counts as present.
	 */
	private boolean hasParam(String url, String name) {
		int i = url.indexOf("?");
		if (i != -1)
			url = url.substring(i + 1);
		StringTokenizer tokenizer = new StringTokenizer(
				url, "&");
		String param;
		while (tokenizer.hasMoreTokens()) {
			param = tokenizer.nextToken();
			int j = param.indexOf('=');
			if (j < 0)
				continue;
			if (urlDecode(param.substring(0, j)).trim().equals(name))
				return true;
		}
		return false;
	}

	/**
	 * Returns "" when the charset is rejected or the text holds a bad escape such as a lone "%".
	 */
	private String urlDecode(String text) {
		String decoded = null;
		try {
			decoded = URLDecoder.decode(text, "UTF8");
		} catch (UnsupportedEncodingException e) {
		} catch (IllegalArgumentException e) {
		}
		return (decoded == null) ? "" : decoded;
	}

	private class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			// Catching Throwable means a failure anywhere below only prints a trace, and nothing
			// is enqueued.
			try {
				DownloadManager downloadManager =
						(DownloadManager) getActivity()
								.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(
						uri);
				// 设置允许使用的网络类型，这里是移动网络和wifi都可以 
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				request.setShowRunningNotification(false);
				request.setVisibleInDownloadsUi(true);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

				// This calls the nested urlDecode, which does not catch IllegalArgumentException,
				// so a bad escape in the query ends in the catch-all.
				int i = url.indexOf("?");
				String query;
				if (i != -1)
					query = url.substring(i + 1);
				else
					query = url;
				String name = "";
				StringTokenizer tokenizer = new StringTokenizer(
						query, "&");
				while (tokenizer.hasMoreTokens()) {
					String param = tokenizer.nextToken();
					int j = param.indexOf('=');
					if (j < 0)
						continue;
					if (urlDecode(param.substring(0, j)).trim().equals("name")) {
						name = urlDecode(param.substring(j + 1));
						break;
					}
				}
				// Keeps only the last path segment, so "a/b/book" becomes "book"; "." and ".." are
				// then cleared so they can't name a directory.
				name = new File(name).getName();
				if (name.equals("..") || name.equals(".")) {
					name = "";
				}
				// No destination is set unless a name was found and ".apk" occurs anywhere in the
				// lowercased URL.
				if (!name.isEmpty() && (url.toLowerCase()).contains(".apk")) {
					String SDCardPath = ToolUtil
							.getRYCBookSdcardDefaultPath();
					// With no SD path, the file goes to the app's own external files directory;
					// otherwise it goes under "/RYC/book/" in public storage.
					if (SDCardPath.equals("")) {
						request.setDestinationInExternalFilesDir(
								WebViewFragment.this.getActivity(),
								null, name + ".apk");
					} else {
						request.setDestinationInExternalPublicDir(
								"/RYC/book/", name + ".apk");
					}
				}

				downloadManager.enqueue(request);
				Toast.makeText(getActivity(), "已添加到下载列表", Toast.LENGTH_SHORT).show();

			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		/**
		 * Returns null when the charset is rejected, unlike the outer method, which returns "".
		 */
		protected String urlDecode(String text) {
			String decoded = null;
			try {
				decoded = URLDecoder.decode(text, "UTF8");
			} catch (UnsupportedEncodingException e) {
			}
			return decoded;
		}
	}
}
