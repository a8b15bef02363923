package com.daltavio.cn.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnonex.session.shell;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Test
	public void splitsCrlfLinesAndParsesPropsPackagesAndResults() {
		GetPropReceiver props = new GetPropReceiver();
		props.setCmd(new shell());
		props.AddOutput("[ro.a]: [x y]\r\n[ro.empty]: []\r\n# [ro.prompt]: [p]\r\nnoise\r\n");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("ro.a", "x y");
		expected.put("ro.empty", "");
		assertEquals(expected, props.getProperties());

		PackageReceiver packages = new PackageReceiver();
		packages.AddOutput("package:/data/app/~~Yx0=/com.a-Ab==/base.apk=com.a\r\npackage:/system/app/B.apk=com.b\r\nerror\r\n");
		packages.AddOutput("\r\n");
		assertEquals(Arrays.asList("com.a", "com.b"), packages.getPackagesList());

		CommandResultReceiver result = new CommandResultReceiver();
		result.AddOutput("hello\r\n$ prompt\r\n world \r\n");
		assertEquals("hello world", result.Result);

		IMEIReceiver imei = new IMEIReceiver();
		imei.AddOutput("  Phone Type = GSM\r\n  Device ID = 35693\r\n  Device ID = a = b\r\n");
		assertEquals("GSM", imei.GetPhoneType());
		assertEquals("35693", imei.GetIMEI());
	}

	@Test
	public void installResultIsSuccessOrTheFailureReason() {
		InstallResultReceiver ok = new InstallResultReceiver();
		ok.AddOutput("\tpkg: /data/local/tmp/a.apk\r\nSuccess\r\n");
		assertTrue(ok.GetIsSuccess());
		assertNull(ok.GetErrorMessage());

		InstallResultReceiver failed = new InstallResultReceiver();
		failed.AddOutput("\tpkg: /data/local/tmp/a.apk\r\nFailure [INSTALL_FAILED_INVALID_APK]\r\n");
		assertFalse(failed.GetIsSuccess());
		assertEquals("INSTALL_FAILED_INVALID_APK", failed.GetErrorMessage());

		InstallResultReceiver other = new InstallResultReceiver();
		other.AddOutput("error: device not found\r\n");
		assertFalse(other.GetIsSuccess());
		assertEquals("error: device not found", other.GetErrorMessage());
	}
}
