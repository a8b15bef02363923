package ryc.phone580.cn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.MyWidget.RootDialog;
import ryc.phone580.cn.OrderSqlite.LocalOrder;
import ryc.phone580.cn.OrderSqlite.OrderSQLiteOperater;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.ServerTest;
import ryc.phone580.cn.tools.ShellUtils;

/**
 * Installing a downloaded app and the install orders that the package broadcasts write. The
 * system's part (the installer, PACKAGE_ADDED/REMOVED) is played by the test; pm is stubs/bin/pm.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTest extends ServerTest {
	RYCMainActivity main;

	@Before
	public void start() throws Exception {
		Phone.freshStart();
		main = Robolectric.buildActivity(RYCMainActivity.class).setup().get();
		RYCSettingConfigOperator.GetInstance().setWifiOn(true);
		RYCSettingConfigOperator.GetInstance().setLoadOn(true);
	}

	static String orders() {
		StringBuilder sb = new StringBuilder();
		for (LocalOrder o : OrderSQLiteOperater.GetInstance().GetNotCommitOrders())
			sb.append(o.getSUCCEE_APPS()).append('|').append(o.getREPEAT_APPS()).append('|').append(o.getFAIL_APPS()).append(';');
		return sb.toString();
	}

	@Test
	public void downloadIsInstalledAtOnceAndPackageBroadcastsWriteOrders() throws Exception {
		final FBSSoftInfo app = Phone.soft("1005", "地图通", "org.example.maps");
		DownloadTaskManager.getInstance().addTask(app);
		final Intent[] installer = new Intent[1];
		Phone.waitFor(() -> (installer[0] = shadowOf(Phone.app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertEquals(app.getLocalPath(), installer[0].getData().getPath());
		Phone.waitFor(() -> app.getStatus() == 9);
		assertEquals("", orders());

		// The user installs it in the system installer.
		Phone.installed("org.example.maps", 41);
		assertEquals(8, app.getStatus());
		assertEquals("org.example.maps||;", orders());
		AppControls.Open(app);
		assertEquals("org.example.maps.Main", shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());

		// Installed again: a repeat; then removed: a failure, and the kept file makes it installable again.
		Phone.installed("org.example.maps", 41);
		Phone.removed("org.example.maps");
		assertEquals(5, app.getStatus());
		assertEquals("org.example.maps||;|org.example.maps|;||org.example.maps;", orders());
	}

	@Test
	public void installWritesItsOrderWithoutPhoneStatePermission() throws Exception {
		PackageInfo self = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
		self.requestedPermissions = Arrays.stream(self.requestedPermissions)
				.filter(p -> !p.equals("android.permission.READ_PHONE_STATE")).toArray(String[]::new);
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Phone.downloaded("1005", "地图通", "org.example.maps");
		Phone.installed("org.example.maps", 41);
		assertEquals("org.example.maps||;", orders());
	}

	/**
	 * RootDialog blocks its thread in a nested Looper.loop() until it is answered, and only a
	 * handler's exception ends that loop: under Robolectric this can end on a looper thread of its
	 * own (if the looper lives on) but not on the main thread, so the install is asked for from
	 * such a thread.
	 */
	@Test
	public void firstInstallOnRootedPhoneAsksModeRemembersItAndGoesSilent() throws Exception {
		final FBSSoftInfo app = Phone.downloaded("1007", "天气", "org.example.weather");
		final FBSSoftInfo broken = Phone.downloaded("1005", "地图通", "org.example.maps");
		String[] suPaths = (String[]) Phone.field(ShellUtils.class, "SU_PATHS").get(null);
		String devicePath = suPaths[0];
		suPaths[0] = new File("stubs/bin/su").getAbsolutePath(); // the phone is rooted: its su is the stand-in
		HandlerThread thread = new HandlerThread("install");
		ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
		try {
			thread.start();
			Handler handler = new Handler(thread.getLooper());
			handler.post(() -> AppControls.Install(app, main));
			Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RootDialog);
			final Dialog dialog = ShadowDialog.getLatestDialog();
			handler.post(() -> {
				((CheckBox) dialog.findViewById(R.id.checkBox1)).setChecked(true);
				dialog.findViewById(R.id.buttonOk).performClick();
			});
			Phone.waitFor(() -> app.getStatus() == 8); // pm (stubs/bin/pm) installed it through su
			assertEquals(1, Phone.app().getSharedPreferences("install", Context.MODE_PRIVATE).getInt("install", 0));
			assertNull(shadowOf(Phone.app()).getNextStartedActivity());

			// The answer is kept: a finished download installs silently, asking nothing, and the download
			// listeners (its rows) hear the installed state; pm refuses a file that is no APK.
			FBSSoftInfo reader = Phone.soft("1006", "阅读器", "org.example.reader");
			List<Integer> statuses = Phone.statusesOf(reader);
			DownloadTaskManager.getInstance().addTask(reader);
			Phone.waitFor(() -> reader.getStatus() == 8);
			assertEquals(Integer.valueOf(8), statuses.get(statuses.size() - 1));
			FileOutputStream out = new FileOutputStream(broken.getLocalPath());
			out.write("not an apk".getBytes());
			out.close();
			AppControls.Install(broken, main);
			assertEquals(6, broken.getStatus());
			Phone.waitFor(() -> broken.getStatus() == 9);
			assertSame(dialog, ShadowDialog.getLatestDialog());
			assertNull(shadowOf(Phone.app()).getNextStartedActivity());
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PackageUtils");
			assertEquals("installSilent " + broken.getLocalPath() + ": Failure [INSTALL_PARSE_FAILED_NOT_APK]",
					logs.get(logs.size() - 1).msg.trim());
		} finally {
			ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
			suPaths[0] = devicePath;
			thread.quit();
		}
	}
}
