package ryc.phone580.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ryc.phone580.cn.Fragment.ReportFixture.date;
import static ryc.phone580.cn.Fragment.ReportFixture.login;
import static ryc.phone580.cn.Fragment.ReportFixture.submit;
import static ryc.phone580.cn.Fragment.ReportFixture.waitFor;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.Fragment.ReportFixture;
import ryc.phone580.cn.OrderSqlite.InstallBusiness;

/** The report pages (day, month, offline orders) of RecordActivity, opened from the sliding menu's 报表查询 row. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest extends ServerTest {

	@Test
	public void reportPagesShowTheUsersFiguresAndUncommittedOrders() throws Exception {
		ReportFixture.forgetUsers();
		ReportFixture.commitLocalOrders();
		login("shop02", "abc123", false);
		new InstallBusiness(null).SubmitOrderToSql();
		login("shop01", "123456", false);
		new InstallBusiness(null).SubmitOrderToSql();
		new InstallBusiness(null).SubmitOrderToSql();
		submit(date(0, 1), "860000000000001", "a1:a2:a3");
		submit(date(0, 2), "860000000000002", "a1");
		submit(date(0, 2), "860000000000003", "");
		ReportFixture.forgetUsers(); // the app starts again, with nobody logged in

		Activitymain main = Robolectric.buildActivity(Activitymain.class).setup().get();
		main.toggle(); // the menu's 报表查询 row shows the reports once the menu has closed
		ListView menu = (ListView) main.findViewById(R.id.login_successed_listview);
		menu.performItemClick(menu.getAdapter().getView(10, null, menu), 10, 10);
		ShadowLooper.idleMainLooper();
		RecordActivity record = (RecordActivity) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_main);
		waitFor("the pages", () -> page(record, 2) != null);

		View bar = main.getSupportActionBar().getCustomView();
		assertEquals("报表查询", ((TextView) bar.findViewById(R.id.action_bar_item2_text)).getText().toString());
		assertFalse(main.getSlidingMenu().isMenuShowing());
		bar.findViewById(R.id.action_bar_item2_img1).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());

		// the offline orders are on this pad, counted per customer
		ListView orders = list(record, 2, R.id.ls_order_list);
		waitFor("the offline orders", () -> orders.getAdapter().getCount() == 4);
		List<String> rows = texts(orders);
		assertEquals("1", rows.get(rows.indexOf("shop02") + 1));
		assertEquals("2", rows.get(rows.indexOf("shop01") + 1));

		// the reports need a user: after logging in, their retry buttons load them
		waitFor("the reports' login text", () -> text(record, 0).equals("您还没登录！请登录后重试！")
				&& text(record, 1).equals("您还没登录！请登录后重试"));
		login("shop01", "123456", true);
		String month = date(0, 1).substring(0, 7);
		String year = month.substring(0, 4);

		page(record, 1).getView().findViewById(R.id.day_report_retry_btu).performClick();
		ListView months = list(record, 1, R.id.ls_record_list);
		waitFor("the month report", () -> months.isShown() && texts(months).size() > 8);
		assertEquals(month + "|3|4|1.3333334|" + year + "年|合计|3|4|", String.join("|", texts(months).subList(0, 9)));

		page(record, 0).getView().findViewById(R.id.day_report_retry_btu).performClick();
		ListView days = list(record, 0, R.id.ls_record_list);
		waitFor("the day report", () -> days.isShown() && texts(days).size() > 12);
		String header = year + "年" + Integer.parseInt(month.substring(5)) + "月";
		assertEquals(month + "-01|1|3|3.0|" + header + "|" + month + "-02|2|1|0.5|合计|3|4|",
				String.join("|", texts(days).subList(0, 13)));

		// a new install order of the user appears when the list is pulled down
		new InstallBusiness(null).SubmitOrderToSql();
		View pull = page(record, 2).getView().findViewById(R.id.offline_pull2refresh);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		waitFor("the refreshed orders", () -> {
			List<String> now = texts(orders);
			return now.contains("shop01") && now.get(now.indexOf("shop01") + 1).equals("3");
		});
	}

	static String text(RecordActivity record, int position) {
		return ((TextView) page(record, position).getView().findViewById(R.id.day_now_month)).getText().toString();
	}

	static Fragment page(RecordActivity record, int position) {
		return record.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static ListView list(RecordActivity record, int position, int id) {
		return (ListView) page(record, position).getView().findViewById(id);
	}

	/** The texts shown in a view, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}
}
