/*
 * Checks a server for a newer build of this app, loads that release's package XML, and downloads
 * the APK while showing progress in a status-bar notification. Update asks asynchronously with the
 * installed versionCode. The JSON reply gives a package version and a file path, and a second
 * request loads the XML whose name, md5, increased and majorization tags fill the shared fields.
 * jsonCallback then shows a dialog, jsonCallback2 starts the download at once, and
 * GetNewVersionInfo makes both requests synchronously and returns an UpdateInfo. DownLoad queues a
 * task with soft id "-100" on DownloadTaskManager, and OnDownloadCallback picks out that id's
 * events and clears the downloading flag when the task ends.
 */
package ryc.phone580.cn.autoupgrade;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.R;
import ryc.phone580.cn.RYCMainActivity;
import ryc.phone580.cn.model.DownloadListener;
import ryc.phone580.cn.model.DownloadTaskManager;
import ryc.phone580.cn.model.OnlineSoftManager;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tools.MD5Util;
import ryc.phone580.cn.tools.Shell_Log;

public class AutoUpdate implements DownloadListener {
	/**
	 * Reported as CurVersion in every UpdateInfo; the server query sends the package's versionCode
	 * instead.
	 */
	public final static String LocalVersion = "1.0.1";
	private Context context;
	private AQuery aQuery;
	private AutoUpgradCallback upgradeCallback;
	/**
	 * Stays -1 until a package lookup succeeds; while it is -1, Update sends no request.
	 */
	private int currentVersionCode = -1;
	final private String failedMark = "failed";
	/**
	 * When true, a parsed result shows the force-update dialog instead of the normal prompt or the
	 * direct download.
	 */
	private boolean forceUpdate = false;
	private String newVersion = null;
	private String majorization = null;
	/**
	 * Starts empty; SyncjsonCallback puts an error text here when no JSON arrives, so
	 * UpdateInfo.Increased then carries that message.
	 */
	private String increased = "";
	private boolean hasNewVersion = false;

	private String apkUrl;
	private String md5;
	/**
	 * Guards against queuing a second task: DownLoad sets it and OnDownloadCallback clears it once
	 * the task ends.
	 */
	private boolean downloading = false;
	final private String iconUrl = "http://www.updatehost.example:8082/xfolder/api/getfile?path=%2Fimgs%2Fapp_logo%2Fic_launcher.png";
	/**
	 * The notification, its manager and pendingIntent are shared by every step and always posted
	 * with id 0, so each notify replaces the previous one.
	 */
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent launchIntent = null;
	/**
	 * At first this opens RYCMainActivity; after a successful download it is replaced by an
	 * install intent for the APK.
	 */
	private PendingIntent pendingIntent = null;
	/**
	 * Both values are sent as query parameters on every version check.
	 */
	private String isPub = "1";
	private String type = "RYC";

	public AutoUpdate(Context context) {
		this.context = context;
		aQuery = new AQuery(this.context);
		notificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();

		launchIntent = new Intent(context, RYCMainActivity.class);
		pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
	}

	/**
	 * flag：true，弹窗提示用户是否更新； false：直接下载
	 */
	public void Update(boolean flag) { // type:RYC

		Shell_Log.d("zou", "1");

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			if (info != null) {
				currentVersionCode = info.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Shell_Log.d("zou", "2");
			e.printStackTrace();
		}

		// The configpath resource must already end where the query can start; e.g. versionCode 12
		// gives configpath + "type=RYC&versioncode=12&isPub=1".
		String url = context.getResources().getString(R.string.configpath)
				+ "type=" + this.type + "&versioncode="
				+ String.valueOf(currentVersionCode) + "&isPub=" + this.isPub;
		System.out.print(url);
		// The URL is built first, but nothing is requested when the package's versionCode could
		// not be read.
		if (currentVersionCode == -1) {
			return;
		}
		Shell_Log.d("zou", "3");
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.header("accept", "application/json; charset=utf-8");

		// The handler is found by method name at run time, so renaming jsonCallback or
		// jsonCallback2, or changing its (String, JSONObject, AjaxStatus) signature, breaks the
		// lookup without a compile error.
		if (flag) {
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "jsonCallback");
			aQuery.ajax(cb);
			Shell_Log.d("zou", "3.5 + " + url);

		} else {
			cb.url(url).type(JSONObject.class)
					.weakHandler(this, "jsonCallback2");
			aQuery.ajax(cb);
			Shell_Log.d("zou", "3.5 + " + url);

		}
	}

	/**
	 * Returns true only when a new download task was queued; false means a download is already
	 * running or a matching file was handed to the installer. Needs md5 and apkUrl from an earlier
	 * parse, since the saved file is named md5 + ".apk".
	 */
	public boolean DownLoad(AutoUpgradCallback callback, String newVersion) { // 下载apk
		if (downloading) { // 下载中
			return false;
		}
		upgradeCallback = callback;

		String savePath = context.getResources().getString(
				R.string.downloadpathforclient);
		String sdcardPath = null;

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();// 获取sd卡目录
			sdcardPath = sdcardDir.toString() + savePath;
			new File(sdcardPath).mkdirs();
			if (sdcardPath != null) {

				try {
					String file_md5 = MD5Util.getFileMD5String(sdcardPath + "/"
							+ md5 + ".apk");
					// A file whose MD5 equals the expected one counts as already downloaded and is
					// opened with the package installer.
					if (md5.equalsIgnoreCase(file_md5)) { // 已经下载好了，直接安装
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						File file = new File(sdcardPath + "/" + md5 + ".apk");
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
						return false;
					} else {
						// On a mismatch the whole download folder is removed, including the folder
						// itself and any older APKs, before a new download.
						deleteRecursive(new File(sdcardPath));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Set before the task is queued, so a second call made meanwhile returns false.
		downloading = true;

		File sdcard = Environment.getExternalStorageDirectory();
		final File pathForClient = new File(sdcard, savePath);
		File apkfile = new File(pathForClient, md5 + ".apk");
		FBSSoftInfo downloadsoft = new FBSSoftInfo();
		downloadsoft.setOnline_ICON(null);
		downloadsoft.setDownLoad_icon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher));
		downloadsoft.setName("任意窗V" + newVersion);
		// OnDownloadCallback matches on this id, so both values must stay equal.
		downloadsoft.setSoftId("-100");
		downloadsoft.setAPK_URL(apkUrl);
		downloadsoft.setMD5(md5);

		// The listener is registered before the task is added, so the task's first events reach
		// OnDownloadCallback.
		DownloadTaskManager.getInstance().addListenner(this);
		DownloadTaskManager.getInstance().addTask(downloadsoft);

		return true;
	}

	/**
	 * Deletes children depth-first, stops at the first child that fails and returns false, leaving
	 * the rest; otherwise returns whether f itself was deleted.
	 */
	private boolean deleteRecursive(File f) {
		boolean flag = false;
		if (f.isDirectory()) {
			String[] children = f.list();
			for (int i = 0; i < children.length; i++) {
				flag = deleteRecursive(new File(f, children[i]));
				if (!flag) {
					return false;
				}
			}
		}
		flag = f.delete();
		return flag;
	}

	/**
	 * Expects {"list":[{"packageVersion":..,"filePath":..}]} and uses only the first entry; an
	 * empty list gives null and ends here, and a missing "list" throws JSONException, which is
	 * logged.
	 */
	public void jsonCallback(String url, JSONObject json, AjaxStatus status) {
		Shell_Log.d("zou", "4");
		if (json != null) {
			Shell_Log.d("zou", "5");
			try {
				JSONObject releaseJson = (JSONObject) json.getJSONArray("list").opt(0);
				if (releaseJson != null) {
					newVersion = releaseJson.getString("packageVersion");
					String filePath = releaseJson.getString("filePath");

					// The XML address is OnlineSoftManager's xfolder base plus the release's
					// filePath.
					String xmlUrl = OnlineSoftManager.getInstance()
							.getXfolderUrl() + filePath;
					aQuery.ajax(xmlUrl, String.class, new AjaxCallback() {
						@Override
						public void callback(String url, Object object,
								AjaxStatus status) {
							parseXml(url, (String) object, status);
						}

						public void parseXml(String url, String object,
								AjaxStatus status) {
							if (object != null) {
								try {
									XmlDom xml = new XmlDom(object);
									List<XmlDom> packages = xml.tags("package");
									String apkName = packages.get(0)
											.tag("name").text();
									// A package whose name does not mention ".apk" is ignored and
									// no fields change.
									if (apkName.contains(".apk")) {
										md5 = packages.get(0).tag("md5")
												.text();
										increased = packages.get(0)
												.tag("increased").text();

										// Line breaks written as <br> in the XML become CRLF so
										// the dialog text shows separate lines.
										if (increased != null)
											increased = increased.replaceAll(
													"<br>", "\r\n");

										majorization = packages.get(0)
												.tag("majorization").text();
										if (majorization != null)
											majorization = majorization
													.replaceAll("<br>", "\r\n");
										// The APK is expected next to the XML: e.g.
										// ".../r1/configuration.xml" with name "app.apk" gives
										// ".../r1/app.apk". If the URL lacks "configuration.xml",
										// apkUrl stays the XML URL.
										apkUrl = url.replace(
												"configuration.xml", apkName);
										if (md5 != null && apkUrl != null
												&& !md5.isEmpty()
												&& !apkUrl.isEmpty()) {
											if (forceUpdate) {
												showForceUpdateDialog();
											} else {
												// No prompt appears while a download is already
												// running.
												if (!downloading)
													showUpdateDialog(newVersion);
											}
										} else {
											Shell_Log.d("zou", "6");
										}
									} else {
										Shell_Log.d("zou", "7");
									}

								} catch (SAXException e) {
									Shell_Log.d("zou", "8");
									e.printStackTrace();
								}

							}
						}

					});

				}
			} catch (JSONException e) {
				Shell_Log.d("zou", "9");
			}

		}
	}

	/**
	 * Same steps as jsonCallback, but a normal update starts downloading with no prompt.
	 */
	public void jsonCallback2(String url, JSONObject json, AjaxStatus status) {
		Shell_Log.d("zou", "4");
		if (json != null) {
			Shell_Log.d("zou", "5");
			try {
				JSONObject releaseJson = (JSONObject) json.getJSONArray("list").opt(0);
				if (releaseJson != null) {
					newVersion = releaseJson.getString("packageVersion");
					String filePath = releaseJson.getString("filePath");

					String xmlUrl = OnlineSoftManager.getInstance()
							.getXfolderUrl() + filePath;
					aQuery.ajax(xmlUrl, String.class, new AjaxCallback() {
						@Override
						public void callback(String url, Object object,
								AjaxStatus status) {
							parseXml(url, (String) object, status);
						}

						public void parseXml(String url, String object,
								AjaxStatus status) {
							if (object != null) {
								try {
									XmlDom xml = new XmlDom(object);
									List<XmlDom> packages = xml.tags("package");
									String apkName = packages.get(0)
											.tag("name").text();
									if (apkName.contains(".apk")) {
										md5 = packages.get(0).tag("md5")
												.text();
										increased = packages.get(0)
												.tag("increased").text();

										if (increased != null)
											increased = increased.replaceAll(
													"<br>", "\r\n");

										majorization = packages.get(0)
												.tag("majorization").text();
										if (majorization != null)
											majorization = majorization
													.replaceAll("<br>", "\r\n");
										apkUrl = url.replace(
												"configuration.xml", apkName);
										if (md5 != null && apkUrl != null
												&& !md5.isEmpty()
												&& !apkUrl.isEmpty()) {
											if (forceUpdate) {
												showForceUpdateDialog();
											} else {// 不弹窗，直接下载
												if (!downloading) {
													// The "0%" notification is posted before DownLoad,
													// so OnDownloadCallback's progress updates replace
													// it.
													notification.icon = R.drawable.ic_launcher;// 设置图标
													notification.tickerText = "开始下载";
													notification
															.setLatestEventInfo(
																	context,
																	"任意窗V"
																			+ newVersion,
																	"0%",
																	pendingIntent);
													notificationManager
															.notify(0,
																	notification);

													DownLoad(null, newVersion);
												}
											}
										} else {
											Shell_Log.d("zou", "6");
										}
									} else {
										Shell_Log.d("zou", "7");
									}

								} catch (SAXException e) {
									Shell_Log.d("zou", "8");
									e.printStackTrace();
								}

							}
						}

					});

				}
			} catch (JSONException e) {
				Shell_Log.d("zou", "9");
			}

		}
	}

	/**
	 * The message joins the version with the majorization and increased texts parsed from the XML.
	 */
	private void showUpdateDialog(final String newVersion) { // 提示用户更新app
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("发现新版本")
				.setMessage(
						"即将更新至版本" + newVersion + "\n优化：\n" + majorization + "\n特性:\n"
								+ increased)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Posts the starting notification, then queues the download; DownLoad's
						// return value is not checked.
						notification.icon = R.drawable.ic_launcher;// 设置图标
						notification.tickerText = "开始下载";
						notification.setLatestEventInfo(context, "任意窗V"
								+ newVersion, "0%", pendingIntent);
						notificationManager.notify(0, notification);

						DownLoad(null, newVersion);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * The version passed to DownLoad is empty, so the task name has no version number.
	 */
	private void showForceUpdateDialog() { // 提示用户更新app
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("任意窗更新")
				.setMessage("发现更新，是否立即更新？此次更新为重要更新，取消将退出程序。")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						DownLoad(null, "");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});
		alertDialog.create().show();
	}

	/**
	 * 同步获得更新信息
	 */
	public UpdateInfo GetNewVersionInfo() {

		// aQuery.sync blocks the calling thread until each request returns, so this method runs
		// two network calls in a row on whatever thread calls it.
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			if (info != null) {
				Log.e("ssss", String.valueOf(info.versionCode));
				currentVersionCode = info.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String url = context.getResources().getString(R.string.configpath)
				+ "type=" + this.type + "&versioncode="
				+ String.valueOf(currentVersionCode) + "&isPub=" + this.isPub;
		Log.e("log", url);
		// With an unknown versionCode no request is made and the returned UpdateInfo holds
		// whatever the fields already contain.
		if (currentVersionCode == -1) {
		} else {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.header("accept", "application/json; charset=utf-8");
			cb.url(url).type(JSONObject.class);
			aQuery.sync(cb);
			SyncjsonCallback(cb.getResult());

		}
		// The fields are shared with the async path, so values from an earlier check remain when
		// this check stops partway.
		return new UpdateInfo(LocalVersion, newVersion, majorization,
				increased, hasNewVersion);
	}

	/**
	 * 同步获得更新信息
	 */
	public void SyncjsonCallback(JSONObject json) {

		// No JSON, e.g. after a network failure, reports no new version and an error text in
		// increased.
		if (null == json) {
			this.hasNewVersion = false;
			this.increased = "网络连接异常";
		}
		if (json != null) {
			try {

				JSONObject releaseJson = (JSONObject) json.getJSONArray("list").opt(0);
				// An empty release list means no newer build: increased and the flag are reset
				// before returning.
				if (releaseJson == null) {
					this.increased = "";
					this.hasNewVersion = false;
					return;
				}
				newVersion = releaseJson.getString("packageVersion");
				String filePath = releaseJson.getString("filePath");

				// The XML base here comes from the xFolfer_adress resource, not from
				// OnlineSoftManager as in the async path.
				String xmlUrl = context.getResources().getString(
						R.string.xFolfer_adress)
						+ filePath;
				AjaxCallback<String> cb = new AjaxCallback<String>();
				cb.header("accept", "application/json; charset=utf-8");
				Log.e("xmlUrl", xmlUrl);

				cb.url(xmlUrl).type(String.class);
				aQuery.sync(cb);
				// The XML URL is passed along so callback derives apkUrl from it in the same way
				// as the async path.
				callback(cb.getResult(), xmlUrl);

			} catch (JSONException e) {
				Shell_Log.d("zou", "9");
			}

		}
	}

	/**
	 * 同步获得更新信息
	 */
	public void callback(String object, String url) {

		// Synchronous counterpart of parseXml: sets hasNewVersion to true only when md5 and apkUrl
		// are both non-empty, and otherwise leaves the flag as it was.
		if (object != null) {
			try {
				XmlDom xml = new XmlDom(object);
				List<XmlDom> packages = xml.tags("package");
				String apkName = packages.get(0).tag("name").text();
				if (apkName.contains(".apk")) {
					md5 = packages.get(0).tag("md5").text();
					this.increased = packages.get(0).tag("increased").text();
					if (increased != null)
						increased = increased.replaceAll("<br>", "\r\n");
					majorization = packages.get(0).tag("majorization").text();
					if (majorization != null)
						majorization = majorization.replaceAll("<br>", "\r\n");
					Log.d("zzz", increased);
					apkUrl = url.replace("configuration.xml", apkName);
					if (md5 != null && apkUrl != null && !md5.isEmpty()
							&& !apkUrl.isEmpty()) {
						this.hasNewVersion = true;
					}
				} else {
					Shell_Log.d("zou", "7");
				}

			} catch (SAXException e) {
				Shell_Log.d("zou", "8");
				e.printStackTrace();
			}
			catch (Exception e) {
				Shell_Log.d("zou", "9");
			}

		}
	}

	@Override
	public void OnDownloadCallback(FBSSoftInfo info, int status,
			int progress, int errorCode, String msg) {
		// Events for other download tasks are ignored; only the task queued by DownLoad carries id
		// "-100".
		if (info.getSoftId().equals("-100")) {
			// The download has ended (failed, stopped, removed or done): DownLoad may start it again.
			if (status == TaskStatus.GETDATAFAIL || status == TaskStatus.DOWNLOAD_CANCEL || status == TaskStatus.DOWNLOAD_FAIL
					|| status == TaskStatus.NOT_DOWNLOAD || status == TaskStatus.DOWNLOAD_SUCCESS || status == TaskStatus.INSTALLING)
				downloading = false;
			// On success the shared pendingIntent is replaced by an install intent for the saved
			// file, so tapping the notification opens the installer. FLAG_AUTO_CANCEL stays set on
			// the shared notification for later posts.
			if (status == TaskStatus.DOWNLOAD_SUCCESS || status == TaskStatus.INSTALLING) { // 下载成功 (INSTALLING: DownloadTaskManager installs at once)
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				Uri uri = Uri.fromFile(new File(info.getLocalPath()));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				notification.defaults = Notification.DEFAULT_SOUND;// 声音默认
				notification.setLatestEventInfo(context, "任意窗", "下载完成,点击安装。",
						pendingIntent);
				notificationManager.notify(0, notification);
			} else if (status == TaskStatus.DOWNLOAD_FAIL) { // 下载失败
				notification.flags |= Notification.FLAG_AUTO_CANCEL;// FLAG_AUTO_CANCEL
																	// 点击后通知自动清除
				notification.setLatestEventInfo(context, "任意窗", "下载失败。",
						pendingIntent);
				notificationManager.notify(0, notification);
			} else if (status == TaskStatus.DOWNLOADING) { // 下载进度
				// Shows the manager's progress value as a percentage, e.g. 42 gives "42%".
				notification.setLatestEventInfo(context, "正在下载", progress + "%",
						pendingIntent);
				notificationManager.notify(0, notification);
			}
		}
	}

	/**
	 * Read-only snapshot of one check's result; being an inner class, it can only be created
	 * through an AutoUpdate instance.
	 */
	public class UpdateInfo {
		public String CurVersion = null;
		public String NewVersion = null;
		public String Majorization = null;
		public String Increased = null;
		public boolean IsHasNewVersion = false;

		public UpdateInfo(String currentVersion, String newVersion,
				String majorization, String increased, boolean hasnewVersion) {
			this.CurVersion = currentVersion;
			this.NewVersion = newVersion;
			this.Majorization = majorization;
			this.Increased = increased;
			this.IsHasNewVersion = hasnewVersion;
		}
	}

}
