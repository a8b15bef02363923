/*
 * Finds updates for installed non-system apps. getLoaclAppInfo scans the package manager into
 * localAppList. getUpdateList sends package|versionCode pairs to the update endpoint in batches of
 * 60 and collects the answers into updateSoftList, each marked NEED_UPDATE. Init must run first,
 * because it builds the AQuery, prefixes the update path and starts a background thread that fills
 * the cache. Icon paths use OnlineSoftManager's xfolder address, so that manager needs Init too.
 * Both list methods are synchronized, so the background fill and a caller's fetch run one after
 * the other.
 */
package ryc.phone580.cn.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.Data.RYCAPPInfo;
import ryc.phone580.cn.R;

public class OptimizationManager {
	private static OptimizationManager instance;
	private Context context;
	private ArrayList<RYCAPPInfo> localAppList = new ArrayList<RYCAPPInfo>();;// 本地已装非系统应用
	/**
	 * Relative until Init prepends the server address; getUpdateList appends a params query for
	 * each batch.
	 */
	private String updateUrl = "/app/appcheckupdate?authToken=&version=FBS&versionCode=&clientType=FBS&modelId=303";// 检查更新
	private ArrayList<FBSSoftInfo> updateSoftList = new ArrayList<FBSSoftInfo>();// 待更新列表
	private AQuery aQuery;
	private final String dataSizeKey = "dataSize";
	private final String listKey = "list";
	private final String idKey = "id";
	private final String nameKey = "name";
	private final String urlKey = "url";
	private final String fileSizeKey = "fileSize";
	private final String dlTimeKey = "dlTime";
	private final String seatKey = "seat";
	private final String appIdMarkKey = "appIdMark";
	private final String versionKey = "version";
	private final String treePathNameKey = "treePathName";

	public static OptimizationManager getInstance() {
		if (instance == null) {
			instance = new OptimizationManager();
		}

		return instance;
	}

	private void release() {

	}

	/**
	 * Clears the singleton; the next getInstance returns a new object that needs Init.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}

	/**
	 * The background fetch uses cache mode, so it loads only while the update list is still empty.
	 */
	public void Init(Context context) {
		this.context = context;
		aQuery = new AQuery(this.context);
		updateUrl = context.getString(R.string.test_serveradress) + updateUrl;
		new Thread() {
			@Override
			public void run() {
				getInstance().getUpdateList(true);
			}
		}.start();

	}

	/***
	 * 
	 * @return 已安装的非系统应用
	 */

	public ArrayList<RYCAPPInfo> getAppList() {
		return localAppList;
	}

	/**
	 * 移除更新列表中已经更新的包名
	 * 
	 * @param packageName
	 * @return 更新结果
	 */
	public ArrayList<FBSSoftInfo> removeUpdateSoft(String packageName) {
		// Removes only the first entry with that package name and returns the same live list, not
		// a copy.
		if (updateSoftList == null || updateSoftList.size() == 0) {
			return updateSoftList;
		} else {
			for (int i = 0; i < updateSoftList.size(); i++) {
				if (updateSoftList.get(i).getServer_PackageName()
						.equals(packageName)) {
					updateSoftList.remove(i);
					break;
				}
			}
			return updateSoftList;
		}
	}

	/**
	 * 
	 * @param useCache
	 *            为true且待更新列表不为空时直接返回已有列表，否则重新获取
	 *            已安装应用的待更新应用,每次和服务器交互，60个包为一次请求
	 * @return 待更新应用列表
	 */
	public synchronized ArrayList<FBSSoftInfo> getUpdateList(boolean useCache) {
		String para = "&params=";
		if (useCache) {
			// In cache mode an empty list still triggers a fetch, so when nothing needs updating
			// the server is asked again on every call.
			if (updateSoftList.size() == 0) {
			} else {
				return updateSoftList;
			}
		} else {
		}
		// The installed-app scan runs only while localAppList is empty; later calls reuse it even
		// if apps were installed since.
		if (localAppList.size() == 0) {
			getLoaclAppInfo();
		}
		// Cleared before the requests are made, so a failed batch leaves the list short rather
		// than keeping old entries.
		updateSoftList.clear();
		int num_size = localAppList.size();
		String xfolder_address = OnlineSoftManager.getInstance()
				.getXfolderUrl();
		for (int i = 0; i < num_size; i++) {
			para += localAppList.get(i).packageName + "|"
					+ localAppList.get(i).versionCode;
			// Commas separate pairs within a batch, with none after the 60th or the last pair.
			// Example: 130 apps give batches of 60, 60 and 10, sent after i = 59, 119 and 129.
			if ((i + 1) == num_size || (i + 1) % 60 == 0) {

			} else {
				para += ",";
			}

			if ((i + 1) % 60 == 0 || (i + 1) == num_size) {

				String url = updateUrl + para;
				AjaxCallback<JSONArray> mCallBack = new AjaxCallback<JSONArray>();
				mCallBack.url(url).type(JSONArray.class);
				mCallBack.header("accept", "application/json; charset=utf-8");
				mCallBack.timeout(30000);
				aQuery.sync(mCallBack);

				JSONArray array = mCallBack.getResult();

				// A null array from a failed request skips that batch without reporting an error.
				for (int j = 0; array != null && j < array.length(); j++) {
					// A failure while parsing an entry is swallowed, which drops that app from the
					// list.
					try {
						FBSSoftInfo softInfo = new FBSSoftInfo();
						JSONObject softJson = (JSONObject) array.opt(j);
						String _id = softJson.getString(idKey);
						String name = softJson.getString(nameKey);
						String fileSize = null;
						// Unlike the search parser, a size read as a string is kept without an MB
						// suffix.
						if (!"null".equals(softJson.getString(fileSizeKey))) {
							try {
								fileSize = softJson.getString(fileSizeKey);
							} catch (Exception e) {
								fileSize = String.valueOf(softJson
										.getLong(fileSizeKey)) + "MB";
							}

						}
						String packageName = null;
						int version = -1;
						try {
							packageName = softJson.getString(appIdMarkKey);
							version = softJson.getInt(versionKey);

						} catch (Exception e) {
						}
						String downloadCount = softJson.getString(dlTimeKey);
						String onlineICONPath = softJson.getString(urlKey);
						String treeName = softJson.getString(treePathNameKey);
						int position = softJson.getInt(seatKey);
						softInfo.setSeat(position);
						softInfo.setSoftId(_id);
						softInfo.setName(name);
						softInfo.setOnline_ICON(xfolder_address
								+ onlineICONPath);
						softInfo.setServer_FileSize(fileSize);
						softInfo.setDownloadCount(downloadCount);
						softInfo.setServer_PackageName(packageName);
						softInfo.setVersionCode(version);
						softInfo.setTree_name(treeName);
						// Class 0 is passed to the factory, and the object it returns is the one
						// that is marked and stored.
						FBSSoftInfo softInfo2 = SoftInfoFactory
								.Create_SoftInfo(softInfo, 0);
						softInfo2.setStatus(TaskStatus.NEED_UPDATE);
						updateSoftList.add(softInfo2);
					} catch (Exception e) {
					}

				}
				// Reset for the next batch.
				para = "&params=";
			}

		}

		return updateSoftList;
	}

	/**
	 * 
	 * 获取所有已安装的非系统应用的信息
	 * 
	 */

	public synchronized ArrayList<RYCAPPInfo> getLoaclAppInfo() {
		// Rebuilds the list from scratch and needs the context from Init. Each package's label,
		// icon and APK size are loaded before the system check, so system apps are loaded and then
		// discarded.
		localAppList.clear();
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);

			RYCAPPInfo tempInfo = new RYCAPPInfo();

			tempInfo.appName = packageInfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString();
			tempInfo.packageName = packageInfo.packageName;
			tempInfo.versionName = packageInfo.versionName;
			tempInfo.versionCode = packageInfo.versionCode;
			File f = new File(packageInfo.applicationInfo.publicSourceDir);
			tempInfo.appSize = formatSize((f.length()));

			tempInfo.appIcon = packageInfo.applicationInfo.loadIcon(context
					.getPackageManager());
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {

			} else {
				// 非系统应用
				localAppList.add(tempInfo);
			}
		}
		return localAppList;
	}

	/**
	 * Example: 1536 bytes give 1.50KB; 500 bytes give 500.0byte, because the double is
	 * concatenated without formatting.
	 */
	private String formatSize(double byte_size) {
		String size_str = "";
		DecimalFormat df = new DecimalFormat("##0.00");
		if (byte_size < 1024) {
			size_str = byte_size + "byte";
		} else if (byte_size < 1024 * 1024) {
			float k = (float) byte_size / 1024;// 算出K
			size_str = df.format(k) + "KB";
		} else {
			float m = (float) byte_size / 1024 / 1024;
			size_str = df.format(m) + "MB";
		}
		return size_str;
	}
}
