/*
 * Registers the device with a remote HTTP service, then runs a background loop that re-registers
 * and sends a heartbeat at an interval the server returns. A separate thread sends a fuller status
 * report, but only when the stored last-report time falls on an earlier calendar day. A lazily
 * created singleton holds the app context, the "devices_info" preferences (device id and last
 * report time) and boolean flags shared by both threads. Every network call goes through the
 * synchronized sendRequest, and parseResponse turns its JSON into a ControlResult, re-registering
 * when a heartbeat or report is rejected.
 */
package ryc.phone580.cn.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.login.UserInfo;
import ryc.phone580.cn.tools.DevicesTool;

public class ControlPad {

	/**
	 * Created lazily by GetInstance.
	 */
	private static ControlPad instance;

	private Context appContext;
	private SharedPreferences prefs;

	private SharedPreferences.Editor prefsEditor;

	private String baseUrl = "http://service.example:8082/fbsapi/api/jk";
	/**
	 * Built in init and ends with "&", so RegisterPad can append further parameters directly.
	 */
	private String queryParams;
	/**
	 * Read at the top of each heartbeat pass; after StopControl sets it, the loop still finishes
	 * its current sleep before exiting.
	 */
	private boolean stopped = false;
	/**
	 * Keeps SentMessageThread from starting a second reporter thread while one is running; the
	 * thread clears it when it finishes.
	 */
	private boolean sending = false;
	/**
	 * Set by RegisterPad and cleared by sendRequest after a type 1 request, so parseResponse does
	 * not start a nested registration while one is in progress.
	 */
	private boolean registering = false;

	private int retryCount = 0;

	public static ControlPad GetInstance() {
		if (instance == null) {
			instance = new ControlPad();
		}
		return instance;
	}

	public void init() {
		// CrashHandler must already be initialized; CrashApplication.onCreate does this before
		// anything else.
		appContext = CrashHandler.getInstance().getApplicationContext();
		scheduleDailyAlarm(appContext, System.currentTimeMillis());
		try {
			// If the package lookup fails, queryParams is never set.
			queryParams = "?clientType=PAD_ANDROID&clientVerName=1.0.1&clientVerCode=" + appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode + "&";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void startShareHandControl() {
		if (appContext == null)
			appContext = CrashHandler.getInstance().getApplicationContext();
		prefs = appContext.getSharedPreferences("devices_info", Context.MODE_PRIVATE);
		prefsEditor = appContext.getSharedPreferences("devices_info", Context.MODE_PRIVATE).edit();

		stopped = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (!stopped) {

					// Registration is sent on every pass, even when an id is already stored; its
					// interval decides how long this pass sleeps.
					ControlResult regResult = RegisterPad();
					// The id is stored only when none is saved yet, so a later registration never
					// overwrites it.
					if ((prefs.getString("devices_id", null) == null || prefs.getString("devices_id", null).length() < 1) && regResult.isIsSuc()) {
						//保存devicesid
						prefsEditor.putString("devices_id", regResult.getDevices_id());
						prefsEditor.commit();
					}
					String devicesId = prefs.getString("devices_id", null);
					if (devicesId != null) {
						shakeHand(devicesId);
					}
					try {
						// A failed or unparsable response yields interval 0, which falls back to
						// 50000 ms; a returned interval of 30000 sleeps 30 s.
						Thread.sleep(regResult.getInterval() == 0 ? 50000 : regResult.getInterval());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}, "startShareHandControl").start();
	}



	public void SentMessageThread() {
		if (sending == false) {
			sending = true;
			if (appContext == null)
				appContext = CrashHandler.getInstance().getApplicationContext();
			prefs = appContext.getSharedPreferences("devices_info", Context.MODE_PRIVATE);
			prefsEditor = appContext.getSharedPreferences("devices_info", Context.MODE_PRIVATE).edit();
			stopped = false;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Polls every 10 s until the heartbeat thread has stored a device id.
					while ((prefs.getString("devices_id", null) == null || prefs.getString("devices_id", null).length() < 1)) {
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					String devicesId = prefs.getString("devices_id", null);

					long sendMessageDate = prefs.getLong("sendMessageDate", 0);
					if (devicesId != null) {
						if (isDueForSend(sendMessageDate)) {

							ControlResult reportResult = reportStatus(devicesId);
							// On failure it retries up to 3 more times, so at most 4 requests are
							// sent; sendMessageDate is written only on success, so a day with no
							// successful report is tried again on the next call.
							if (!reportResult.isIsSuc()) {
								retryCount = 0;
								while (retryCount < 3) {
									reportResult = reportStatus(devicesId);
									if (reportResult.isIsSuc()) {
										long retryClock = System.currentTimeMillis();
										prefsEditor.putLong("sendMessageDate", retryClock);
										prefsEditor.commit();
										break;
									}
									retryCount++;
								}
							} else {
								retryCount = 0;
								long currentClock = System.currentTimeMillis();
								prefsEditor.putLong("sendMessageDate", currentClock);
								prefsEditor.commit();
							}
						}
					}
					sending = false;

				}
			}, "SentMessageThread").start();

		}
	}

	/**
	 * Only the heartbeat loop checks this flag; the reporter thread does not.
	 */
	public void StopControl() {
		stopped = true;
	}

	//发送请求
	private synchronized ControlResult sendRequest(String requestUrl, int messageType) {
		AjaxCallback<JSONObject> ac = new AjaxCallback<JSONObject>();
		ac.url(requestUrl).type(JSONObject.class);
		ac.header("accept", "application/json; charset=utf-8");
		AjaxCallback.setTimeout(10000);
		final AQuery aq = new AQuery(appContext);
		//启动消息通道
		aq.sync(ac);
		JSONObject response = ac.getResult();
		ac.getStatus();
		if (messageType == 1) {
			registering = false;
		}

		return parseResponse(response, messageType);
	}

	//解析请求
	private ControlResult parseResponse(JSONObject response, int messageType) {
		ControlResult result = new ControlResult(false, 0);
		if (response != null) {
			//若为注册包返回

			if (messageType == 1) {
				try {
					String devicesId = response.getString("id");
					if (devicesId != null && devicesId.length() >= 1) {

						result.setDevices_id(response.getString("id"));
						result.setInterval(response.getInt("interval"));
						result.setIsSuc(true);
					} else
						result.setIsSuc(false);

				} catch (JSONException e) {
					e.printStackTrace();
					result = new ControlResult(false, 0);
				}
				//若为心跳包或发送信息包返回
			} else if (messageType == 3 || messageType == 2) {
				try {
					int isSuc = response.getInt("success");

					// A success value of 0 means the server rejected the device; unless a
					// registration is already pending, it re-registers and returns that result
					// instead.
					if (isSuc == 0) {
						if (!registering) {
							result = RegisterPad();

						} else result.setIsSuc(false);
					} else {
						result.setInterval(response.getInt("interval"));
						result.setIsSuc(true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = new ControlResult(false, 0);
				}
			}

		} else {
			result = new ControlResult(false, 0);
		}

		return result;
	}

	public ControlResult RegisterPad() {
		registering = true;
		String request = baseUrl + "/registerDevice" + queryParams;
		// User fields are added only when a logged-in user with a user name exists.
		if (LoginManager.GetInstance().getUserInfo() != null && LoginManager.GetInstance().getUserInfo().getUserName() != null) {
			UserInfo userInfo = LoginManager.GetInstance().getUserInfo();
			request += "userId=" + userInfo.getUserId() + "&cpStaffId=" + userInfo.getCpStaffId() + "&channelId=" + userInfo.getLevChannelId() + "&regionId=" + userInfo.getmRegionId() + "&";
			Log.e("registing", userInfo.getAliasName());
		}
		int cpu = (int) DevicesTool.GetInstance().readUsage();
		int disk = DevicesTool.GetInstance().getMemorySize();
		int memory = DevicesTool.GetInstance().getSystemMemory();
		String mac = DevicesTool.GetInstance().getMacAddress();
		String imei = DevicesTool.GetInstance().getIMEI();

		request += "cpu=" + cpu + "&disk=" + disk + "&memory=" + memory + "&mac=" + mac + "&imei=" + imei;
		ControlResult result = sendRequest(request, 1);
		return result;
	}

	private ControlResult shakeHand(String devicesId) {
		// A heartbeat carries only the device id.
		String request = baseUrl + "/deviceShake?id=" + devicesId;
		Log.e("ShakeHand", devicesId + "");
		ControlResult result = sendRequest(request, 3);
		return result;
	}

	private ControlResult reportStatus(String devicesId) {
		Log.e("SendMessage", devicesId + "");
		// Uses the heartbeat endpoint, but adds user fields (when any user info exists) and device
		// metrics.
		String request = baseUrl + "/deviceShake?";
		if (LoginManager.GetInstance().getUserInfo() != null) {
			UserInfo userInfo = LoginManager.GetInstance().getUserInfo();
			request += "userId=" + userInfo.getUserId() + "&cpStaffId=" + userInfo.getCpStaffId() + "&channelId=" + userInfo.getLevChannelId() + "&regionId=" + userInfo.getmRegionId() + "&";
		}
		int cpu = (int) DevicesTool.GetInstance().readUsage();
		int disk = DevicesTool.GetInstance().getMemorySize();
		int memory = DevicesTool.GetInstance().getSystemMemory();
		String mac = DevicesTool.GetInstance().getMacAddress();
		String imei = DevicesTool.GetInstance().getIMEI();

		request += "id=" + devicesId + "&cpu=" + cpu + "&disk=" + disk + "&memory=" + memory + "&mac=" + mac + "&imei=" + imei;
		ControlResult result = sendRequest(request, 2);
		return result;
	}

	//使用Date获取距离上次发送时间
	private boolean isDueForSend(long lastSent) {
		if (lastSent == 0) return true;

		Calendar oldCal = Calendar.getInstance();
		oldCal.setTimeInMillis(lastSent);

		Date oldDate = oldCal.getTime();
		Date newDate = new Date();

		if (newDate.getYear() == oldDate.getYear()) {
			if (newDate.getMonth() == oldDate.getMonth()) {
				if (newDate.getDate() > oldDate.getDate()) {
					return true;
				} else {
					return false;
				}
			} else {
				if (newDate.getMonth() > oldDate.getMonth()) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			if (newDate.getYear() > oldDate.getYear()) {
				return true;
			} else {
				return false;
			}
		}

	}

	//定时发送信息
	private void scheduleDailyAlarm(Context context, long startMillis) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(
				Context.ALARM_SERVICE);
		Intent updaterIntent = new Intent("android.alarm.phonemarket.action");
		PendingIntent updaterPending = PendingIntent.getBroadcast(context, 0,
				updaterIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarms.setRepeating(AlarmManager.RTC_WAKEUP,
				startMillis,
				AlarmManager.INTERVAL_DAY,
				updaterPending);
	}

	public String getDevices_id() {
		// appContext must already be set by init or by one of the start methods.
		prefs = appContext.getSharedPreferences("devices_info", Context.MODE_PRIVATE);
		return prefs.getString("devices_id", null);
	}

}
