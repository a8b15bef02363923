package ryc.phone580.cn.model;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.OrderSqlite.OrderSQLiteOperater;

/**
 * Test support for the download, install, order and optimisation jobs: a clean start of the app's
 * singletons, waits, and the system's part (the package manager adding or removing a package).
 */
public final class Phone {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Statics outlive a test in Robolectric's shared sandbox: drop the tasks, lists, softs and
	 * databases that an earlier test left, as a new process of the app would not have them.
	 */
	public static void freshStart() throws Exception {
		DownloadTaskManager.getInstance().Destroy();
		DownloadTaskManager.getInstance().Init(app());
		OnlineSoftManager.getInstance().Destroy();
		OnlineSoftManager.getInstance().Init(app());
		OptimizationManager.destroy();
		OptimizationManager.getInstance().Init(app());
		((Map<?, ?>) field(SoftInfoFactory.class, "softInfoMap").get(null)).clear();
		field(OfflineSoftManager.class, "database").set(null, null);
		field(CrashHandler.class, "finalDb").set(CrashHandler.getInstance(), null);
		field(OrderSQLiteOperater.class, "finalDb").set(OrderSQLiteOperater.GetInstance(), null);
		OrderSQLiteOperater.GetInstance().Init(app());
		SoftManager.getInstance().getInstalled_PackageNameMap().clear();
	}

	public static Field field(Class<?> owner, String name) throws NoSuchFieldException {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		boolean holds = condition.getAsBoolean();
		for (int i = 0; i < 400 && !holds; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			holds = condition.getAsBoolean();
		}
		assertTrue(holds);
	}

	/** A tap, with the 200 ms press effect of the app's scaled buttons. */
	public static void tap(View view) {
		assertTrue(view.performClick());
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	/** A catalogue app as the store lists it, known to the app's soft factory. */
	public static FBSSoftInfo soft(String id, String name, String pkg) {
		FBSSoftInfo info = new FBSSoftInfo();
		info.setSoftId(id);
		info.setName(name);
		info.setServer_PackageName(pkg);
		return SoftInfoFactory.Create_SoftInfo(info);
	}

	/** Downloads the app through the download manager, with auto-install off. */
	public static FBSSoftInfo downloaded(String id, String name, String pkg) throws InterruptedException {
		final FBSSoftInfo info = soft(id, name, pkg);
		boolean loadOn = ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator.GetInstance().isLoadOn();
		ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator.GetInstance().setLoadOn(false);
		DownloadTaskManager.getInstance().addTask(info);
		waitFor(() -> info.getStatus() == 5);
		ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator.GetInstance().setLoadOn(loadOn);
		return info;
	}

	/** The statuses the download manager reports for the app, in order. */
	public static List<Integer> statusesOf(final FBSSoftInfo app) {
		final List<Integer> seen = new ArrayList<Integer>();
		DownloadTaskManager.getInstance().addListenner(new DownloadListener() {
			@Override
			public void OnDownloadCallback(FBSSoftInfo info, int status, int progress, int speed, String msg) {
				if (info.getSoftId().equals(app.getSoftId()))
					seen.add(status);
			}
		});
		return seen;
	}

	/** The system installs the package (with a launcher activity) and tells the apps. */
	public static void installed(String pkg, int versionCode) {
		put(pkg, versionCode, false);
		broadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
	}

	/** The package is on the phone (as before the app started: no broadcast). */
	public static void put(String pkg, int versionCode, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = "v" + versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
		shadowOf(app().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/** The system removes the package and tells the apps. */
	public static void removed(String pkg) {
		shadowOf(app().getPackageManager()).removePackage(pkg);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
	}

	/**
	 * Robolectric registers the manifest's receivers without their data scheme, so the broadcast
	 * names AppInstallReceiver; receivers registered in code still get it through their filters.
	 */
	public static void broadcast(String action, String pkg) {
		app().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).setClass(app(), AppInstallReceiver.class));
		ShadowLooper.idleMainLooper();
	}

	private Phone() {
	}
}
