package com.melnonex.session;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Vector;

public class usbDeviceSearch {
	/**
	 * 找到所有的Adb协议usb接口
	 * */
	public static Vector<UsbInterface> findAdbInterface(Context context) {
		Vector<UsbInterface> adbInterfaces = new Vector<UsbInterface>();
		UsbManager manager = ((UsbManager) context.getSystemService(Context.USB_SERVICE));
		// Each attached device is checked; with none attached, an empty vector is returned.
		Object[] devices = manager.getDeviceList().values().toArray();
		for (int i = 0; i < devices.length; i++) {
			int count = ((UsbDevice) devices[i]).getInterfaceCount();
			for (int j = 0; j < count; j++) {
				UsbInterface inter = ((UsbDevice) devices[i]).getInterface(j);
				// Class 0xFF with subclass 0x42 and protocol 0x01 marks the ADB interface. Every
				// matching interface on every device is added.
				if (inter.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC
						&& inter.getInterfaceSubclass() == 0x42
						&& inter.getInterfaceProtocol() == 0x01) {
					adbInterfaces.add(inter);
				}
			}
		}
		return adbInterfaces;
	}
}
