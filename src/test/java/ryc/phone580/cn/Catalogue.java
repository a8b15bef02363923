package ryc.phone580.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.Fragment.SoftDownLoadFragment;
import ryc.phone580.cn.model.OnlineSoftManager;
import stubserver.StubServer;

/**
 * Test support for the catalogue screens: the stand-in servers on a copy of stubs/data whose catalogue holds more
 * than one page (40 more apps 应用2001.., boutique, mini, class 10; 12 more packages), and small waits. The
 * catalogue tests extend it: the servers run for the test class, and each test begins with no list loaded.
 */
public abstract class Catalogue {

	private static Path dir;

	@BeforeClass
	public static void start() throws IOException {
		if (dir == null)
			dir = write();
		System.setProperty("stubserver.data", dir.toString());
		StubServer.start();
	}

	private static Path write() throws IOException {
		Path src = Paths.get("stubs/data");
		Path dir = Files.createTempDirectory("catalogue");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dir.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(to);
				else
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		try (FileWriter apps = new FileWriter(dir.resolve("apps.tsv").toFile(), true);
				FileWriter packages = new FileWriter(dir.resolve("packages.tsv").toFile(), true)) {
			for (int id = 2001; id <= 2040; id++)
				apps.write(id + "\t应用" + id + "\torg.example.gen" + id + "\t1\t1.0\t1\t10\t网络社区\tbm\t" + id
						+ "\t3\t2024-01-01\t生成的第" + id + "号应用\n");
			for (int p = 3; p <= 14; p++)
				packages.write("P" + p + "\t专题" + p + "\t2024-01-01 08:00:00\t2001,20" + (10 + p) + "\n");
		}
		return dir;
	}

	@AfterClass
	public static void stop() {
		StubServer.stop();
		System.clearProperty("stubserver.data");
	}

	/** Forgets the lists and ads that an earlier test loaded, as a fresh start of the app would. */
	@Before
	public void forgetLoadedLists() {
		OnlineSoftManager.getInstance().Destroy();
		OnlineSoftManager.getInstance().Init(RuntimeEnvironment.getApplication());
	}

	/** WelcomeActivity, then the RYCMainActivity it opens. */
	public static RYCMainActivity startApp() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		return Robolectric.buildActivity(RYCMainActivity.class, next).setup().get();
	}

	/** The store (精品应用 on the home tab). */
	public static SoftDownLoadFragment openStore(RYCMainActivity main) {
		tap(main.findViewById(R.id.Boutique_application));
		SoftDownLoadFragment store = (SoftDownLoadFragment) main.getSupportFragmentManager()
				.findFragmentByTag(SoftDownLoadFragment.TAG);
		assertTrue(store.isVisible());
		return store;
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A tap, with the 200 ms press effect of the app's scaled buttons. */
	public static void tap(View view) {
		assertTrue(view.performClick());
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	/** Lays out the list and binds every row down to the last one, as scrolling to its footer does. */
	public static void scrollToEnd(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
	}

	/** The list's own adapter, without its header and footer. */
	public static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The view of the list's row at position, laid out with all the others. */
	public static View row(ListView list, int position) {
		scrollToEnd(list);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The text of the first visible TextView under view whose text contains part, or null. */
	public static TextView findText(View view, String part) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(part))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) view).getChildAt(i), part);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Searches 应用 from a search screen's action bar (SearchFragment or UI_Search_Net): the clear button shows with
	 * text, a first page of 31 matches pages to 40 at the footer, and clear empties the box and hides again.
	 */
	public static ListView searchPagesAndClears(View screen) {
		View clear = screen.findViewById(R.id.action_bar_item6_button2);
		assertEquals(View.INVISIBLE, clear.getVisibility());
		EditText box = (EditText) screen.findViewById(R.id.action_bar_item6_edittext);
		box.setText("应用");
		assertEquals(View.VISIBLE, clear.getVisibility());

		tap(screen.findViewById(R.id.action_bar_item6_button1));
		ListView list = (ListView) screen.findViewById(R.id.search_listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(31, rows(list).getCount());
		waitFor(() -> {
			scrollToEnd(list);
			return rows(list).getCount() == 40;
		});

		tap(clear);
		assertEquals("", box.getText().toString());
		assertEquals(View.INVISIBLE, clear.getVisibility());
		return list;
	}

	public static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	public static File clickLog() {
		return new File(ryc.phone580.cn.tools.ToolUtil.getDefaultRYCPath(RuntimeEnvironment.getApplication())
				+ "/files/" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + ".Rem");
	}
}
