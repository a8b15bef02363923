package com.daltavio.cn.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daltavio.cn.adb.ShellExec;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the tasks through the su stand-in and the adb stand-in's one device (stubs/bin). */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
	private static final String SERIAL = "0123456789ABCDEF";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();
	private final StringBuffer output = new StringBuffer();
	private final ShellExec exec = new ShellExec(context) {
		@Override
		public void handleMessage(String message) {
			output.append(message);
			super.handleMessage(message);
		}
	};

	@After
	public void stop() {
		exec.stop();
	}

	@Test
	public void readsImeiAndProperties() {
		GetIMEITask imei = new GetIMEITask(context, SERIAL, exec);
		imei.Go();
		assertTrue(imei.isSuccessful());
		assertEquals("356938035643809", imei.GetIMEI());
		assertEquals("GSM", imei.GetPhoneType());

		GetPropTask prop = new GetPropTask(context, SERIAL, exec);
		prop.Go();
		assertTrue(prop.isSuccessful());
		assertEquals("Nexus 5", prop.GetProperties().get("ro.product.model"));
	}

	@Test
	public void installedPackagesAreListed() throws Exception {
		String name = "com.test.p" + System.nanoTime();
		InstallTask install = new InstallTask(context, SERIAL, apk(name), true, name, exec);
		install.Go();
		assertTrue(install.isSuccessful());
		assertNull(install.ErrorMessage());
		assertTrue(output.toString().contains("act=android.phone580.CreatShortCut extras=PackageName=" + name + " "));

		StartShellCommandTask start = new StartShellCommandTask(context, SERIAL, "adb install -r " + apk(name + "b"), exec);
		start.Go();
		assertTrue(start.isSuccessful());
		assertNull(start.getResult());

		GetInstalledPackagesTask list = new GetInstalledPackagesTask(context, SERIAL, exec);
		list.Go();
		List<String> names = list.GetPackagesList();
		assertTrue(names.contains("com.android.browser"));
		assertTrue(names.contains(name));
		assertTrue(names.contains(name + "b"));
	}

	@Test
	public void failedInstallReportsItsReason() throws Exception {
		File text = folder.newFile("notes.apk");
		InstallTask install = new InstallTask(context, SERIAL, text.getPath(), exec);
		install.Go();
		assertFalse(install.isSuccessful());
		assertEquals("INSTALL_FAILED_INVALID_APK", install.ErrorMessage());

		String missing = new File(folder.getRoot(), "missing.apk").getPath();
		install = new InstallTask(context, SERIAL, missing, exec);
		install.Go();
		assertFalse(install.isSuccessful());
		assertEquals("error: cannot stat '" + missing + "': No such file or directory", install.ErrorMessage());
	}

	@Test
	public void shellCommandReturnsOutputOrNotAvailable() {
		// A command that prints nothing ends at its prompt, and the next task runs at once.
		File made = new File(folder.getRoot(), "made");
		long start = System.currentTimeMillis();
		ShellCommandTask silent = new ShellCommandTask(context, SERIAL, "adb shell mkdir -p " + made, exec);
		silent.Go();
		assertTrue(silent.isSuccessful());
		assertEquals("", silent.getResult());
		assertTrue(made.isDirectory());
		ShellCommandTask task = new ShellCommandTask(context, SERIAL, "adb shell getprop ro.product.model", exec);
		task.Go();
		assertTrue(task.isSuccessful());
		assertEquals("Nexus 5", task.getResult());
		assertTrue(System.currentTimeMillis() - start < 5000);

		exec.setTimeOut(1);
		StartShellCommandTask slow = new StartShellCommandTask(context, SERIAL, "sleep 3", exec);
		slow.Go();
		assertFalse(slow.isSuccessful());
		assertEquals("NotAvailable!", slow.ErrorMessage());
	}

	private String apk(String name) throws Exception {
		File file = folder.newFile(name + ".apk");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 'P', 'K', 3, 4 });
		out.close();
		return file.getPath();
	}
}
