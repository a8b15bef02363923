package ryc.phone580.cn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.Data.FBSSoftInfo;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@BeforeClass
	public static void startServers() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		StubServer.start();
	}

	@AfterClass
	public static void stopServers() {
		StubServer.stop();
	}

	static void waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(c.getAsBoolean());
	}

	@Test
	public void explore() throws Exception {
		RYCMainActivity main = Robolectric.buildActivity(RYCMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.Boutique_application).performClick();
		ShadowLooper.idleMainLooper();
		System.out.println("XX frag " + main.getSupportFragmentManager().findFragmentByTag("SoftDownLoadFragment"));
		final View[] list = new View[1];
		waitFor(() -> { list[0] = main.findViewById(R.id.main_listview); return list[0] != null && ((ListView) list[0]).getAdapter() != null && ((ListView) list[0]).getAdapter().getCount() > 1; });
		ListView lv = (ListView) list[0];
		shadowOf(lv).populateItems();
		System.out.println("XX children " + lv.getChildCount() + " count " + lv.getAdapter().getCount());
		View row = null;
		for (int i = 0; row == null && i < lv.getChildCount(); i++) if (lv.getChildAt(i).findViewById(R.id.main_download_list_item_button) != null) row = lv.getChildAt(i);
		final View frow = row;
		System.out.println("XX row0 " + row + " " + ((TextView) row.findViewById(R.id.main_download_list_item_name)).getText());
		View btn = row.findViewById(R.id.main_download_list_item_button);
		FBSSoftInfo info = (FBSSoftInfo) btn.getTag();
		btn.performClick();
		waitFor(() -> info.getStatus() >= 5);
		System.out.println("XX status " + info.getStatus() + " path " + info.getLocalPath() + " text " + ((TextView) row.findViewById(R.id.main_download_list_item_buttontext)).getText());
		System.out.println("XX db " + CrashHandler.getInstance().getFinalDb().findAllByWhere(FBSSoftInfo.class, null).size());
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		System.out.println("XX status " + info.getStatus() + " next " + shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void explore2() throws Exception {
		System.out.println("XX2 " + OnlineSoftManager.getInstance().getXfolderUrl() + " " + DownloadTaskManager.getInstance().getTaskMap());
	}
}
