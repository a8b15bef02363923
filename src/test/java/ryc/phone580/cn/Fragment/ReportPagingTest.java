package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ryc.phone580.cn.Fragment.ReportFixture.date;
import static ryc.phone580.cn.Fragment.ReportFixture.login;
import static ryc.phone580.cn.Fragment.ReportFixture.submit;
import static ryc.phone580.cn.Fragment.ReportFixture.waitFor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Data.DayReportItem;
import ryc.phone580.cn.Data.MonthReportItem;
import ryc.phone580.cn.model.ServiceManager;
import stubserver.StubServer;

/** Paging, retries and messages of the day and month reports and the offline-order page. */
@RunWith(RobolectricTestRunner.class)
public class ReportPagingTest {
	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	@Before
	public void startServers() throws Exception {
		StubServer.start();
		// each test starts the app afresh: the report pages' ServiceManager of the test before is gone
		Field instance = ServiceManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ServiceManager.GetInstance().Init(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServers() {
		StubServer.stop();
	}

	static <F extends Fragment> F show(F fragment) throws InterruptedException {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		waitFor("the page", () -> fragment.getView() != null);
		return fragment;
	}

	static String text(Fragment page, int id) {
		return ((TextView) page.getView().findViewById(id)).getText().toString();
	}

	static List<Object> items(Fragment page) {
		ListAdapter adapter = ((ListView) page.getView().findViewById(R.id.ls_record_list)).getAdapter();
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount() - 1; i++) // the last one is the footer
			out.add(adapter.getItem(i));
		return out;
	}

	/** Lets the held loads run one by one until the page has asked for `loads` of them. */
	static CountDownLatch step(Fragment page, CountDownLatch gate, int loads) throws Exception {
		for (int i = 0; i < loads; i++) {
			CountDownLatch next = ReportFixture.hold();
			final int before = items(page).size();
			gate.countDown();
			waitFor("a page", () -> items(page).size() > before);
			gate = next;
		}
		return gate;
	}

	/** The average a row shows once the list reuses it, after showing row `shown`, for row `then`. */
	static String averageAfter(Fragment page, int shown, int then) {
		ListView list = (ListView) page.getView().findViewById(R.id.ls_record_list);
		View row = list.getAdapter().getView(then, list.getAdapter().getView(shown, null, list), list);
		return ((TextView) row.findViewById(R.id.tv_account_average)).getText().toString();
	}

	/** The fast-scroll section titles of the page's adapter. */
	static Object[] sections(Fragment page, String adapter) throws Exception {
		Field f = page.getClass().getDeclaredField(adapter);
		f.setAccessible(true);
		return ((SectionIndexer) f.get(page)).getSections();
	}

	/** Scrolls the report up and down to its end until the footer reads the text. */
	static void scrollUntil(Fragment page, String footer) throws InterruptedException {
		ListView list = (ListView) page.getView().findViewById(R.id.ls_record_list);
		int[] polls = { 0 };
		waitFor(footer, () -> {
			list.setSelection(polls[0]++ % 2 == 0 ? list.getCount() - 1 : 0);
			return footer.equals(text(page, R.id.tv_remind));
		});
	}

	@Test
	public void dayReportPagesBackMonthByMonthToJanuaryOfTheEarliestYear() throws Exception {
		login("shop01", "123456", true);
		final String june = (YEAR - 1) + "-06-15";
		submit(date(0, 1), "860000000000011", "a1");
		submit(june, "860000000000012", "a2:a3");
		CountDownLatch gate = ReportFixture.hold();
		DayRecord_Fragment page = show(new DayRecord_Fragment());

		// this month and the three before load by themselves; the next one fails: the server has gone
		gate = step(page, gate, 4);
		assertTrue(page.getView().findViewById(R.id.ls_record_list).isShown());
		StubServer.stop();
		gate.countDown();
		scrollUntil(page, "加载失败!");
		StubServer.start();
		submit(date(0, 1), "860000000000011", "a1");
		submit(june, "860000000000012", "a2:a3");
		page.getView().findViewById(R.id.bt_retry_load).performClick();
		scrollUntil(page, "没有更多数据！");

		// every month once, from this one back to January of last year, each closed by its totals row
		List<Integer> months = new ArrayList<Integer>();
		for (Object o : items(page)) {
			DayReportItem item = (DayReportItem) o;
			if (months.isEmpty() || months.get(months.size() - 1) != item.getNumber())
				months.add(item.getNumber());
			if (item.getNumber() == (YEAR - 1) * 100 + 6 && item.getDayItem().getmDate() != null)
				assertEquals(june + " 1 2", item.getDayItem().getmDate() + " " + item.getDayItem().getmSuccessInstall() + " "
						+ item.getDayItem().getmFirstInstall());
			if (item.getNumber() == (YEAR - 1) * 100 + 12)
				assertEquals((YEAR - 1) + "-12", item.getDayItem().getmDate());
		}
		Calendar c = Calendar.getInstance();
		for (int number : months) {
			assertEquals(c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH) + 1, number);
			c.add(Calendar.MONTH, -1);
		}
		assertEquals((YEAR - 1) * 100 + 1, (int) months.get(months.size() - 1));
		assertEquals(months.size(), sections(page, "adapter").length);
		assertEquals("1.0 ", averageAfter(page, 0, 0) + " " + averageAfter(page, 0, 1)); // a day, then the totals row
	}

	@Test
	public void monthReportPagesBackYearByYearAndRetriesWithTheMonthReport() throws Exception {
		login("shop01", "123456", true);
		for (int back = 0; back <= 4; back++)
			submit(back == 0 ? date(0, 1) : (YEAR - back) + "-03-10", "86000000000002" + back, "a1:a2");
		CountDownLatch gate = ReportFixture.hold();
		MonthRecord_Fragment page = show(new MonthRecord_Fragment());

		// this year and three before load by themselves; the fourth year back fails: the server has gone
		gate = step(page, gate, 4);
		StubServer.stop();
		gate.countDown();
		scrollUntil(page, "网络异常！");
		StubServer.start();
		for (int back = 0; back <= 4; back++)
			submit(back == 0 ? date(0, 1) : (YEAR - back) + "-03-10", "86000000000002" + back, "a1:a2");
		page.getView().findViewById(R.id.bt_retry_load).performClick();
		scrollUntil(page, "没有更多数据！");

		// each year once: its month, then its totals row
		StringBuilder shown = new StringBuilder();
		for (Object o : items(page)) {
			MonthReportItem item = (MonthReportItem) o;
			shown.append(item.getNumber()).append(':').append(item.getMonthItem().getmDate()).append(' ');
		}
		StringBuilder expected = new StringBuilder(YEAR + ":" + date(0, 1).substring(0, 7) + " " + YEAR + ":null ");
		StringBuilder years = new StringBuilder("[" + YEAR + "年");
		for (int back = 1; back <= 4; back++) {
			expected.append(YEAR - back).append(':').append(YEAR - back).append("-03 ").append(YEAR - back).append(":null ");
			years.append(", ").append(YEAR - back).append("年");
		}
		assertEquals(expected.toString(), shown.toString());
		assertEquals(years + "]", java.util.Arrays.toString(sections(page, "recordAdapter")));
		assertEquals("", averageAfter(page, 0, 1)); // the totals row shown in a month's reused row
	}

	@Test
	public void dayReportGivesUpWhenTheLoginCannotRenewItsToken() throws Exception {
		login("shop01", "123456", true);
		// the report server forgets the token, and the login server is gone: the stored password logs in offline
		StubServer.stop();
		System.setProperty("stubserver.port.9000", "9099");
		try {
			StubServer.start();
			DayRecord_Fragment page = show(new DayRecord_Fragment());
			waitFor("the network text", () -> "网络异常！请检查后刷新重试！".equals(text(page, R.id.day_now_month)));
		} finally {
			System.clearProperty("stubserver.port.9000");
		}
	}

	@Test
	public void reportsSayWhyTheyAreEmpty() throws Exception {
		ReportFixture.forgetUsers();
		DayRecord_Fragment day = show(new DayRecord_Fragment());
		waitFor("the not-logged-in text", () -> "您还没登录！请登录后重试！".equals(text(day, R.id.day_now_month)));

		login("shop01", "123456", true);
		StubServer.stop();
		DayRecord_Fragment offline = show(new DayRecord_Fragment());
		waitFor("the network text", () -> "网络异常！请检查后刷新重试！".equals(text(offline, R.id.day_now_month)));
		StubServer.start();
		offline.getView().findViewById(R.id.day_report_retry_btu).performClick();
		waitFor("the list", () -> offline.getView().findViewById(R.id.ls_record_list).isShown());

		ReportFixture.commitLocalOrders();
		OfflineOrder_Fragment orders = show(new OfflineOrder_Fragment());
		waitFor("the no-order text", () -> "没有发现数据，请检测后重试！".equals(text(orders, R.id.day_now_month)));
		assertTrue(orders.getView().findViewById(R.id.offline_order_nodata_layout).isShown());
	}
}
