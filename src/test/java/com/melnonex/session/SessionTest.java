package com.melnonex.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Collections;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void suSessionReportsRootOnceRunsCommandsAndFinishes() throws Exception {
		final Recorder r = new Recorder();
		TermSession session = new TermSession(context, "su", r);
		session.write("echo one\recho two\rtrue\r");
		boolean root = "root".equals(System.getProperty("user.name"));
		String prompt = root ? "# " : "$ "; // the shell's prompt follows each command, even a silent one
		Recorder.waitUntil(() -> r.output.toString().endsWith("two\r\n" + prompt + prompt));
		assertEquals("one\r\n" + prompt + "two\r\n" + prompt + prompt, r.output.toString());
		assertEquals(Collections.singletonList(root), r.roots);
		session.finish();
		Recorder.waitUntil(() -> r.finished);

		Recorder missing = new Recorder();
		new TermSession(context, "no-such-program", missing);
		assertEquals(Collections.singletonList(false), missing.roots);
		assertTrue(missing.finished);
	}

	@Test
	public void localShellCommandsReturnOutput() {
		assertEquals("sh\n", shell.cmd("echo sh\n"));
		assertEquals("err\n", shell.cmd_su("echo err >&2\n"));
		cmd c = new cmd("echo one\n");
		c.run();
		assertEquals(Collections.singletonList("one\n"), c.getMessageList());
		assertTrue(c.getShellStatus());
	}

	@Test
	public void findsOnlyAdbInterfaces() {
		UsbInterface adb = new UsbInterface(1, 0, "adb", 0xFF, 0x42, 0x01);
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/002",
				new UsbInterface(0, 0, "mtp", 0xFF, 0xFF, 0x00), adb), true);
		shadowOf(manager).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003",
				new UsbInterface(0, 0, "storage", 0x08, 0x06, 0x50)), true);
		Vector<UsbInterface> found = usbDeviceSearch.findAdbInterface(context);
		assertEquals(1, found.size());
		assertSame(adb, found.get(0));
	}

	private static UsbDevice device(String name, UsbInterface... interfaces) {
		UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
		config.setInterfaces(interfaces);
		return new UsbDevice.Builder(name, 0x18d1, 0x4ee2, 0, 0, 0, "maker", "phone", "1.0",
				new UsbConfiguration[] { config }, "serial", false, false, false, false, false).build(new IUsbSerialReader.Default());
	}
}
