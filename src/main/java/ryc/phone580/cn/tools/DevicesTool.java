package ryc.phone580.cn.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.RandomAccessFile;

import ryc.phone580.cn.model.CrashHandler;

/**
 * State of this device for the control pad: CPU use, storage, memory, MAC and IMEI.
 */
public class DevicesTool {

	private static DevicesTool instance;

	public static synchronized DevicesTool GetInstance() {
		if (instance == null)
			instance = new DevicesTool();
		return instance;
	}

	private Context getContext() {
		return CrashHandler.getInstance().getApplicationContext();
	}

	/**
	 * CPU use in percent, from two reads of /proc/stat 360 ms apart; 0 when it can't be read.
	 */
	public float readUsage() {
		try {
			long[] first = readCpuTimes();
			Thread.sleep(360);
			long[] second = readCpuTimes();
			long total = second[0] - first[0];
			long idle = second[1] - first[1];
			if (total <= 0)
				return 0;
			return (float) (total - idle) * 100 / total;
		} catch (Exception e) {
			return 0;
		}
	}

	/** {total, idle} jiffies of the "cpu" line. */
	private long[] readCpuTimes() throws Exception {
		RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
		String load;
		try {
			load = reader.readLine();
		} finally {
			reader.close();
		}
		String[] toks = load.trim().split("\\s+");
		long total = 0;
		for (int i = 1; i < toks.length; i++) {
			total += Long.parseLong(toks[i]);
		}
		// idle plus iowait
		long idle = Long.parseLong(toks[4]) + (toks.length > 5 ? Long.parseLong(toks[5]) : 0);
		return new long[] { total, idle };
	}

	/**
	 * Size of the internal storage in MB.
	 */
	@SuppressWarnings("deprecation")
	public int getMemorySize() {
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			return (int) ((long) stat.getBlockCount() * stat.getBlockSize() / 1024 / 1024);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Total RAM in MB.
	 */
	public int getSystemMemory() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return 0;
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return (int) (info.totalMem / 1024 / 1024);
	}

	/**
	 * Wi-Fi MAC address, or "" when unknown.
	 */
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null)
			return "";
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null || info.getMacAddress() == null)
			return "";
		return info.getMacAddress();
	}

	/**
	 * Device IMEI, or "" when it may not be read.
	 */
	@SuppressWarnings("deprecation")
	public String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}
}
