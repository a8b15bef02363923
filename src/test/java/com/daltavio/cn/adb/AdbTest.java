package com.daltavio.cn.adb;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melnonex.session.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdbTest {

	@Test
	public void shellTermPassesCommandsAndOutput() throws Exception {
		final Recorder r = new Recorder();
		ShellTerm term = new ShellTerm(RuntimeEnvironment.getApplication(), r);
		term.write("adb devices\r");
		Recorder.waitUntil(() -> r.output.toString().contains("0123456789ABCDEF\tdevice\r\n"));
		term.finish();
		Recorder.waitUntil(() -> r.finished);
	}

	@Test
	public void testActivityLogsDevicesAndProperties() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, TestActivity.class);
		ResolveInfo declared = context.getPackageManager().resolveActivity(intent, 0);
		assertTrue(declared != null && declared.activityInfo.exported);
		Robolectric.buildActivity(TestActivity.class, intent).setup();
		Recorder.waitUntil(() -> logged("List of devices attached"));
		Recorder.waitUntil(() -> logged("[ro.product.model]: [Nexus 5]"));
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("shell"))
			if (item.msg.contains(text))
				return true;
		return false;
	}
}
