package ryc.phone580.cn.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ryc.phone580.cn.tools.ToolUtil;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionIsLoggedToTheCrashFolderAndHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Field wrapped = CrashHandler.class.getDeclaredField("defaultHandler");
		wrapped.setAccessible(true);
		Object wrappedBefore = wrapped.get(CrashHandler.getInstance());
		final Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
		try {
			CrashHandler.getInstance().init(app); // as CrashApplication does, over the system's handler
			CrashHandler.getInstance().setContext(app); // the screens hand theirs over (Activitymain)
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			worker.start();
			worker.join();
			assertEquals("boom", handedOn[0].getMessage());
			File[] logs = new File(ToolUtil.getDefaultRYCPath(app) + "/crash/").listFiles();
			assertEquals(1, logs.length);
			assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8)
					.contains("IllegalStateException: boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			wrapped.set(CrashHandler.getInstance(), wrappedBefore);
		}
	}
}
