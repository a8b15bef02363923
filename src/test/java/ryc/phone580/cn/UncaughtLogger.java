package ryc.phone580.cn;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The test JVM's default handler for uncaught exceptions, standing where a phone's runtime has its own: CrashHandler
 * hands a crash on to it (and would otherwise end the whole test JVM). It prints the crash.
 */
public class UncaughtLogger extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				System.err.println("uncaught exception in " + thread.getName());
				ex.printStackTrace();
			}
		});
	}
}
