package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ryc.phone580.cn.Catalogue.tap;
import static ryc.phone580.cn.Catalogue.waitFor;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.model.Phone;
import stubserver.StubServer;

/** The book city: home tab's 购买彩票 → book grid → book pages (WebViewFragment) → book downloads. */
@RunWith(RobolectricTestRunner.class)
public class BookTest extends ServerTest {

	static final String BOOK1 = "http://360.zhangyue.com/zybook/u/p/book.php?bookId=1&title=%E4%B8%89%E5%9B%BD%E6%BC%94%E4%B9%89";

	@Before
	public void freshStart() throws Exception {
		Phone.freshStart();
		// Picasso's singleton outlives a test with its dispatcher's pending batches, timed on the last test's clock: a new one per test
		java.lang.reflect.Field picasso = Picasso.class.getDeclaredField("singleton");
		picasso.setAccessible(true);
		picasso.set(null, null);
	}

	static BookFragment openBooks(RYCMainActivity main) {
		tap(main.findViewById(R.id.lottery));
		return (BookFragment) main.getSupportFragmentManager().findFragmentByTag("BookFragment");
	}

	static GridView grid(BookFragment books) {
		return (GridView) books.getView().findViewById(R.id.gridview);
	}

	static ImageView cover(GridView grid, int position) {
		return (ImageView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.book_icon);
	}

	static int resId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String title(View page) {
		return ((TextView) page.findViewById(R.id.title_text)).getText().toString();
	}

	/** The first book's page, opened from its cover. */
	static WebViewFragment openBook1(RYCMainActivity main) {
		GridView grid = grid(openBooks(main));
		waitFor(() -> grid.getAdapter().getCount() == 5);
		cover(grid, 0).performClick();
		ShadowLooper.idleMainLooper();
		return (WebViewFragment) main.getSupportFragmentManager().findFragmentByTag("WebViewFragment");
	}

	@Test
	public void bookGridShowsBooksWithCoversAndBackReturnsToTabs() {
		RYCMainActivity main = SettingsTest.startApp();
		BookFragment books = openBooks(main);
		assertEquals("书城", title(books.getView()));
		GridView grid = grid(books);
		waitFor(() -> grid.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, grid.getVisibility());
		Picasso.with(main).invalidate("http://360.zhangyue.com/xfolder/books/1.png");
		ImageView loaded = cover(grid, 0);
		ImageView missing = cover(grid, 4);
		assertEquals(R.drawable.default_icon, resId(loaded));
		Drawable loading = missing.getDrawable();
		assertEquals(R.drawable.default_icon, resId(missing));
		waitFor(() -> resId(loaded) != R.drawable.default_icon && missing.getDrawable() != loading);
		assertEquals(R.drawable.default_icon, resId(missing));

		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.fullscreencontent).getVisibility());
	}

	@Test
	public void failedBookListShowsRetryWhichLoadsAgain() throws Exception {
		RYCMainActivity main = SettingsTest.startApp();
		StubServer.stop();
		BookFragment books;
		try {
			books = openBooks(main);
			View fail = books.getView().findViewById(R.id.miniapp_fail);
			waitFor(() -> fail.getVisibility() == View.VISIBLE);
		} finally {
			StubServer.start();
		}
		tap(books.getView().findViewById(R.id.loading_failed_button));
		waitFor(() -> grid(books).getAdapter().getCount() == 5);
		assertEquals(View.INVISIBLE, books.getView().findViewById(R.id.miniapp_fail).getVisibility());
	}

	@Test
	public void coverOpensBookPageWhoseLinksAndBackFollowTheTitleHistory() {
		RYCMainActivity main = SettingsTest.startApp();
		WebViewFragment page = openBook1(main);
		View view = page.getView();
		WebView web = (WebView) view.findViewById(R.id.webview);
		assertEquals(BOOK1, shadowOf(web).getLastLoadedUrl());
		assertEquals("三国演义", title(view));
		// The web view is shown once its first page has loaded.
		WebViewClient client = shadowOf(web).getWebViewClient();
		shadowOf(web).pushEntryToHistory(BOOK1);
		client.onPageStarted(web, BOOK1, null);
		client.onPageFinished(web, BOOK1);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.book_defail_progress_container).getVisibility());

		// A bookId link pushes a 详情 page; back returns to the book's title, then to the grid.
		String detail = "http://360.zhangyue.com/zybook/u/p/book.php?bookId=7";
		assertFalse(client.shouldOverrideUrlLoading(web, detail));
		shadowOf(web).pushEntryToHistory(detail);
		assertEquals("详情", title(view));
		// Any other link keeps the title; back steps through it.
		String chapter = "http://360.zhangyue.com/zybook/u/p/chapter.php?c=2";
		client.shouldOverrideUrlLoading(web, chapter);
		shadowOf(web).pushEntryToHistory(chapter);
		main.onBackPressed();
		assertEquals("详情", title(view));
		main.onBackPressed();
		assertEquals("三国演义", title(view));
		assertEquals(2, shadowOf(web).getGoBackInvocations());
		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("BookFragment").isVisible());
		assertTrue(page.isHidden());
	}

	@Test
	public void webViewTitleRootAndRefreshRules() {
		RYCMainActivity main = SettingsTest.startApp();
		WebViewFragment page = (WebViewFragment) main.showFullScreenFragment("WebViewFragment", "BookFragment");
		page.loadUrl("http://360.zhangyue.com/zybook/u/p/book.php?bookId=2");
		ShadowLooper.idleMainLooper();
		View view = page.getView();
		WebView web = (WebView) view.findViewById(R.id.webview);
		assertEquals("书城", title(view));
		// A bad escape in the title reads as no title.
		page.loadUrl("http://360.zhangyue.com/zybook/u/p/list.php?title=100%");
		assertEquals("书城", title(view));

		// A link with key= and title= starts a new root: its title, no way back but to the grid.
		WebViewClient client = shadowOf(web).getWebViewClient();
		shadowOf(web).pushEntryToHistory("http://360.zhangyue.com/zybook/u/p/book.php?bookId=2");
		client.shouldOverrideUrlLoading(web, "http://360.zhangyue.com/zybook/u/p/list.php?key=9&title=%E6%96%B0%E4%B9%A6");
		assertEquals("新书", title(view));
		assertFalse(web.canGoBack());

		// Refresh reloads; the button hides while a page loads.
		View refresh = view.findViewById(R.id.ryc_right_raly);
		refresh.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		client.onPageStarted(web, "x", null);
		assertEquals(View.GONE, refresh.getVisibility());
		client.onPageFinished(web, "x");
		assertEquals(View.VISIBLE, refresh.getVisibility());

		main.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("BookFragment").isVisible());
	}

	/** DownloadManager.Request as on the API 19 phone the app targets, which takes any public folder name. */
	@Implements(DownloadManager.Request.class)
	public static class Api19Request extends ShadowDownloadManager.ShadowRequest {
		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return null;
		}
	}

	@Test
	@Config(shadows = Api19Request.class)
	public void downloadLinkIsQueuedIntoRycBookAndInstalledWhenComplete() {
		RYCMainActivity main = SettingsTest.startApp();
		Environment.getExternalStorageDirectory().mkdirs();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		WebView web = (WebView) openBook1(main).getView().findViewById(R.id.webview);
		shadowOf(web).getDownloadListener().onDownloadStart(
				"http://360.zhangyue.com/xfolder/apk/1001.apk?name=%E4%B8%89%E5%9B%BD&x=1", "", "", "", 0);
		assertEquals("已添加到下载列表", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request request = shadowOf(dm).getRequest(0);
		Uri destination = shadowOf(request).getDestination();
		assertEquals(new File(Environment.getExternalStoragePublicDirectory("/RYC/book/"), "三国.apk").getPath(),
				destination.getPath());

		// The system reports the download complete: the installer opens the file.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		ShadowLooper.idleMainLooper();
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(destination.getPath(), installer.getData().getPath());
	}

	@Test
	public void downloadWithoutSdCardGoesToAppFilesAndWithoutNameToSystemChoice() {
		RYCMainActivity main = SettingsTest.startApp();
		WebView web = (WebView) openBook1(main).getView().findViewById(R.id.webview);
		DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		shadowOf(web).getDownloadListener().onDownloadStart("http://360.zhangyue.com/a.apk?name=sg", "", "", "", 0);
		assertEquals(new File(main.getExternalFilesDir(null), "sg.apk").getPath(),
				shadowOf(shadowOf(dm).getRequest(0)).getDestination().getPath());
		shadowOf(web).getDownloadListener().onDownloadStart("http://360.zhangyue.com/a.apk", "", "", "", 0);
		assertNull(shadowOf(shadowOf(dm).getRequest(1)).getDestination());
	}
}
