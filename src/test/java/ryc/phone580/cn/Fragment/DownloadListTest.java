package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ryc.phone580.cn.Activitymain;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.UI.UI_DownloadList;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.Phone;

/** The download list: the download tab of the main screen, and the legacy UI_DownloadList. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest extends ServerTest {

	@Before
	public void fresh() throws Exception {
		Phone.freshStart();
	}

	static View row(Activity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.download_list);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i), R.id.download_listview_item_name).equals(name))
				return list.getChildAt(i);
		throw new AssertionError("no row " + name);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A row tap opens its delete strip; the strip asks, and the answer resumes or removes the task. */
	static void delete(Activity activity, String name, boolean sure) {
		View row = row(activity, name);
		row.performClick();
		View strip = row.findViewById(R.id.download_listview_item_relativeLayout);
		assertEquals(View.VISIBLE, strip.getVisibility());
		Phone.tap(strip);
		Dialog ask = null; // the latest with these buttons: the shell's update prompt may show meanwhile
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.dialog_sure) != null)
				ask = d;
		Phone.tap(ask.findViewById(sure ? R.id.dialog_sure : R.id.dialog_cancel));
	}

	@Test
	public void downloadTabListsTasksResumesAndDeletesThem() throws Exception {
		final FBSSoftInfo done = Phone.downloaded("1001", "微聊", "org.example.chat");
		final FBSSoftInfo paused = Phone.soft("1002", "社区圈", "org.example.forum");
		DownloadTaskManager.getInstance().addTask(paused);
		DownloadTaskManager.getInstance().Stop(paused);
		RYCMainActivity main = Robolectric.buildActivity(RYCMainActivity.class).setup().get();
		RYCSettingConfigOperator.GetInstance().setLoadOn(false);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("download");
		Phone.waitFor(() -> main.findViewById(R.id.download_list) != null);
		assertEquals(2, paused.getStatus());

		assertEquals("安装", text(row(main, "微聊"), R.id.download_listview_item_button_text));
		assertEquals("下载成功", text(row(main, "微聊"), R.id.download_listview_item_progress_text));
		assertEquals("继续", text(row(main, "社区圈"), R.id.download_listview_item_button_text));
		delete(main, "社区圈", false);
		Phone.waitFor(() -> paused.getStatus() == 5);
		assertEquals("安装", text(row(main, "社区圈"), R.id.download_listview_item_button_text));

		delete(main, "微聊", true);
		assertEquals(-3, done.getStatus());
		assertFalse(DownloadTaskManager.getInstance().getTaskMap().containsKey("1001"));
		assertEquals(1, ((ListView) main.findViewById(R.id.download_list)).getAdapter().getCount());
		delete(main, "社区圈", true);
		View empty = main.findViewById(R.id.download_list_progress);
		assertEquals(View.VISIBLE, empty.getVisibility());
		Phone.tap(empty.findViewById(R.id.download_list_button));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(SoftDownLoadFragment.TAG).isVisible());
	}

	@Test
	public void legacyDownloadListDeletesTaskAndThenOffersTheStore() throws Exception {
		Phone.downloaded("1004", "安全卫士", "org.example.guard");
		UI_DownloadList screen = Robolectric.buildActivity(UI_DownloadList.class, new Intent()).setup().get();
		delete(screen, "安全卫士", true);
		assertTrue(DownloadTaskManager.getInstance().getTaskMap().isEmpty());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.download_list_progress).getVisibility());
		Phone.tap(screen.findViewById(R.id.download_list_button));
		assertEquals(Activitymain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
