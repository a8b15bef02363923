package ryc.phone580.cn.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.tools.ToolUtil;

/**
 * Process-wide holder of the application context, the activity in front and the "Soft" database.
 * Set up by CrashApplication; as the default uncaught-exception handler it writes each crash to
 * <RYC>/crash/ and then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final String dbName = "FBSsoftdatabase";//已下载软件数据库

	private static CrashHandler instance;

	private volatile Context appContext;
	private volatile Context context;//写崩溃日志用
	private volatile Activity activity;//主界面
	private volatile Activity currentActivity;//当前界面
	private FinalDb finalDb;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context ctx) {
		appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	public Context getApplicationContext() {
		return appContext;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setCurrentActivity(Activity activity) {
		this.currentActivity = activity;
	}

	/**
	 * The activity in front, or the main activity when none is set (null before either is given).
	 */
	public Activity getCurrentActivity() {
		Activity current = currentActivity;
		return current != null ? current : activity;
	}

	/**
	 * Opens the database of downloaded softs (table "Soft") in the app's database folder on first
	 * use.
	 */
	public synchronized FinalDb getFinalDb() {
		if (finalDb == null) {
			finalDb = FinalDb.create(appContext, dbName);
			finalDb.checkTableExist(FBSSoftInfo.class);
		}
		return finalDb;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		saveCrashInfo(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		Context ctx = context != null ? context : appContext;
		if (ctx == null) {
			return;
		}
		PrintWriter writer = null;
		try {
			File dir = new File(ToolUtil.getDefaultRYCPath(ctx) + "/crash/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			ex.printStackTrace(writer);
		} catch (Exception e) {
			Log.e(TAG, "saving crash info failed", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
