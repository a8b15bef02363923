package ryc.phone580.cn.Fragment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.os.AsyncTask;

import org.robolectric.shadows.ShadowLooper;

import ryc.phone580.cn.OrderSqlite.LocalOrder;
import ryc.phone580.cn.OrderSqlite.OrderSQLiteOperater;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.login.LoginPrivious;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.webservice.WebService;

/** Shared steps of the report tests: users, orders on the work-order service, waiting. */
public final class ReportFixture {

	private ReportFixture() {
	}

	/** Runs c on a worker thread (the app's blocking calls refuse the main thread) and waits for it. */
	public static <T> T offMain(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		new Thread(task).start();
		// AQuery hands a blocking call's result over through the main looper
		for (int i = 0; i < 1000 && !task.isDone(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return task.get(1, TimeUnit.SECONDS);
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean())
				return;
			Thread.sleep(30);
		}
		fail("timed out waiting for " + what);
	}

	/** Holds the app's AsyncTasks (they share one serial queue) until counted down, so a test can act between two loads. */
	public static CountDownLatch hold() {
		final CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// let the queue go on
			}
		});
		return gate;
	}

	/** The app process starts with nobody logged in; Robolectric keeps the singletons of earlier tests. */
	public static void forgetUsers() throws Exception {
		for (Class<?> c : new Class<?>[] { LoginManager.class, LoginPrivious.class }) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		LoginManager.GetInstance().Init(CrashHandler.getInstance().getApplicationContext());
	}

	/** Logs in as the login screen does; a remembered user is logged in again when the app restarts. */
	public static void login(final String user, final String password, final boolean remember) throws Exception {
		assertTrue(user, offMain(() -> LoginManager.GetInstance().CommonLogin(user, password, 5000, remember)).isIsSuc());
	}

	/** "yyyy-MM-dd" of the given month (0 = this month, -1 = the month before, ...) and day. */
	public static String date(int monthsBack, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthsBack);
		c.set(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Uploads one install order of shop01's channel as OrderRobot does; apps are the first installs. */
	public static void submit(final String day, final String imei, final String apps) throws Exception {
		assertTrue(day, offMain(() -> {
			WebService ws = new WebService();
			LocalOrder order = new LocalOrder();
			order.setLOCAL_DATE(day + " 10:00:00");
			order.setIMEI(imei);
			order.setSUCCEE_APPS(apps);
			order.setLEV_CHANNEL_ID("3001");
			order.setOPER_USER_ID("200101");
			order.setWORK_ORDER_ID(ws.GetOrderId());
			return ws.CommitOrder(order);
		}));
	}

	/** Marks the stored orders of earlier tests as committed, as OrderRobot does after an upload. */
	public static void commitLocalOrders() {
		for (LocalOrder order : OrderSQLiteOperater.GetInstance().GetNotCommitOrders())
			OrderSQLiteOperater.GetInstance().UpdateComplete(order);
	}
}
