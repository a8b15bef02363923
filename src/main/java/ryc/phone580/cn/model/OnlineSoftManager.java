/*
 * Holds the online catalogue state for the whole process: per-category soft lists, a package list,
 * class lists keyed by class id, advert lists per advert type, and accumulated search results. It
 * also fetches adverts, search pages and app details from the server with blocking AQuery calls.
 * Init must run first, because it builds the AQuery, puts the server address in front of the
 * relative search and intro paths, and reads the xfolder prefix used for icon and image paths.
 * getADList calls getDetail for each advert and keeps only adverts whose detail loads. Every
 * network method blocks the calling thread until a response or timeout.
 */
package ryc.phone580.cn.model;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ryc.phone580.cn.Data.ADInfo;
import ryc.phone580.cn.Data.ADType;
import ryc.phone580.cn.Data.ADType.TYPE;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.R;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.model.OfflineSoftManager.ClassType;

public class OnlineSoftManager {
	/**
	 * Created lazily by getInstance; Destroy sets it back to null, so the next getInstance builds
	 * a fresh manager that needs Init again.
	 */
	private static OnlineSoftManager instance;
	private Context context;

	private OnlineSoftList appList;// 软件列表
	private OnlineSoftList gameList;// 游戏列表
	private OnlineSoftList boutiqueList;// 精品列表
	private OnlineSoftList miniAppList;// 插件列表

	private OnlinePackageList packageList;// 软件包列表
	private SparseArray<OnlineSoftList> classSoftLists;// 分类软件列表

	private String xfolderAddress;// xfolder路径
	/**
	 * Relative until Init prepends the server address; it ends with '&' so SearchSoftByName can
	 * append its paging and search parameters directly.
	 */
	private String hotUrl = "/app/hot?version=FBSSJ&isInterfere=true&appTemplateType=0&modelId=303&";// 热搜列表
	/**
	 * Relative until Init prepends the server address; getDetail appends ?id= to it.
	 */
	private String introUrl = "/app/intro";// 软件介绍
	private String searchKeyword;
	private AQuery aQuery;
	private final String mainAdUrl = "http://www.appstore.example:8082/fbsapi/api/msg/advert?code=RYC_PICS";
	private final String boutiqueAdUrl = "http://www.appstore.example:8082/fbsapi/api/msg/advert?code=RYC_JP_LBTP";
	private final String appAdUrl = "http://www.appstore.example:9000/fbsapi/api/msg/findSampMsg?cateCode=CLIENT_FBSSJ_AD&msgNum=999";
	private final String gameAdUrl = "http://www.appstore.example:9000/fbsapi/api/msg/findSampMsg?cateCode=CLIENT_FBSSJ_AD&msgNum=999";
	private final String miniAdUrl = "http://www.appstore.example:8082/fbsapi/api/msg/advert?code=RYC_MINI_PICS";
	/**
	 * Hit count taken from the dataSize field of the last successfully parsed search page.
	 */
	private int searchTotal = 0;
	/**
	 * Accumulates search pages across calls; SearchSoftByName treats its size as the number of
	 * results already fetched for searchKeyword.
	 */
	private List<FBSSoftInfo> searchSoftList = new ArrayList<FBSSoftInfo>();;

	private final String dataSizeKey = "dataSize";
	private final String listKey = "list";
	private final String idKey = "id";
	private final String nameKey = "name";
	private final String descKey = "desc";
	private final String urlKey = "url";
	private final String fileSizeKey = "fileSize";
	private final String stateDateKey = "stateDate";
	private final String dlTimeKey = "dlTime";
	private final String rpLevelKey = "rpLevel";
	private final String seatKey = "seat";
	private final String treePathKey = "treePath";
	private final String treePathNameKey = "treePathName";
	/**
	 * The detail keys repeat the list keys' field names and are read from the intro response in
	 * getDetail.
	 */
	private final String detailDescKey = "desc";
	private final String detailNameKey = "name";
	private final String detailDlTimeKey = "dlTime";
	private final String interrelatedKey = "interrelated";
	private final String appIdMarkKey = "appIdMark";
	private final String versionCodeKey = "versionCode";
	private final String detailUrlKey = "url";
	private final String detailStateDateKey = "stateDate";
	private final String contentKey = "content";

	/**
	 * Latest advert list per type, replaced by each successful getADList; Init seeds the five
	 * advert types with empty lists, so getADInfoList returns an empty list rather than null
	 * before any fetch.
	 */
	private Map<ADType.TYPE, List<ADInfo>> adListMap = new HashMap<ADType.TYPE, List<ADInfo>>();

	public int getSearchTotal() {
		return searchTotal;
	}

	public List<FBSSoftInfo> getSearchSoftList() {
		return searchSoftList;
	}

	public static OnlineSoftManager getInstance() {
		if (instance == null) {
			instance = new OnlineSoftManager();
		}

		return instance;
	}

	/**
	 * Must run before any fetch. Each call prepends the server address to hotUrl and introUrl
	 * again. Lists are created only when absent, so a second call keeps the existing soft lists.
	 */
	public void Init(Context context) {
		this.context = context;
		aQuery = new AQuery(this.context);
		hotUrl = context.getResources().getString(R.string.test_serveradress)
				+ hotUrl;
		introUrl = context.getResources().getString(
				R.string.test_serveradress)
				+ introUrl;
		xfolderAddress = context.getResources()
				.getString(R.string.xFolfer_adress);

		if (boutiqueList == null) {
			boutiqueList = new OnlineSoftList(ClassType.BOUTIQUE);
		}

		if (appList == null) {
			appList = new OnlineSoftList(ClassType.HOTAPP);
		}

		if (gameList == null) {
			gameList = new OnlineSoftList(ClassType.HOTGAME);
		}

		if (miniAppList == null) {
			miniAppList = new OnlineSoftList(ClassType.MINIAPP);
		}

		if (packageList == null) {
			packageList = new OnlinePackageList();
		}

		if (classSoftLists == null) {
			classSoftLists = new SparseArray<OnlineSoftList>();
		}

		// Unlike the soft lists above, the advert lists are reset to empty on every Init.
		adListMap.put(TYPE.MAIN_AD, new ArrayList<ADInfo>());
		adListMap.put(TYPE.BOUTIQUE_AD, new ArrayList<ADInfo>());
		adListMap.put(TYPE.APP_AD, new ArrayList<ADInfo>());
		adListMap.put(TYPE.GAME_AD, new ArrayList<ADInfo>());
		adListMap.put(TYPE.MINI_AD, new ArrayList<ADInfo>());
	}

	public String getXfolderUrl() {
		return xfolderAddress;
	}

	/**
	 * Drops the lists and the singleton reference; a later getInstance returns a new object that
	 * has no context or AQuery until Init runs.
	 */
	public void Destroy() {
		appList = null;
		boutiqueList = null;
		gameList = null;
		miniAppList = null;
		packageList = null;
		instance = null;

	}

	public OnlineSoftList getOnlineBoutiqueList() {
		return boutiqueList;
	}

	public void setOnlineBoutiqueList(OnlineSoftList list) {
		this.boutiqueList = list;
	}

	public OnlineSoftList getOnlineGameList() {
		return gameList;
	}

	public void setOnlineGameList(OnlineSoftList list) {
		this.gameList = list;
	}

	public void setOnlineMiniAppList(OnlineSoftList list) {
		this.miniAppList = list;
	}

	public OnlineSoftList getOnlineMiniAppList() {
		return this.miniAppList;
	}

	public OnlineSoftList getOnLineAPPList() {
		return appList;
	}

	public void setOnLineAPPList(OnlineSoftList list) {
		this.appList = list;
	}

	public OnlinePackageList getOnlinePackageList() {
		return packageList;
	}

	public void setOnlinePackageList(OnlinePackageList list) {
		this.packageList = list;
	}

	/**
	 * Creates and caches an empty OnlineSoftList for an unseen class id, so it never returns null;
	 * needs Init first because classSoftLists is built there.
	 */
	public OnlineSoftList getClassOnlineSoftList(int classId) {
		OnlineSoftList list = classSoftLists.get(classId);
		if (list == null) {
			list = new OnlineSoftList(classId);
			classSoftLists.put(classId, list);
		}

		return list;
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * Maps an advert type to its endpoint; APP_AD and GAME_AD share the same one, and a type not
	 * listed here yields an empty url.
	 */
	private String getAdUrl(TYPE type) {
		String url = "";
		if (type == TYPE.MAIN_AD) {
			url = mainAdUrl;
		} else if (type == TYPE.BOUTIQUE_AD) {
			url = boutiqueAdUrl;
		} else if (type == TYPE.APP_AD) {
			url = appAdUrl;
		} else if (type == TYPE.GAME_AD) {
			url = gameAdUrl;
		} else if (type == TYPE.MINI_AD) {
			url = miniAdUrl;
		}

		return url;
	}

	/**
	 * Blocking fetch with an 8-second timeout. For each advert in the response it builds an ADInfo
	 * and calls getDetail for its soft info. An advert whose detail fails, comes back empty, or
	 * throws while parsing is skipped, so the list can be shorter than the response array. On
	 * success the list replaces the cached one for this type.
	 */
	public DataResult getADList(TYPE type) {
		DataResult result = new DataResult();
		String url = getAdUrl(type);
		AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>();
		mCallBack.url(url).type(JSONObject.class);
		mCallBack.header("accept", "application/json; charset=utf-8");
		mCallBack.timeout(8000);
		aQuery.sync(mCallBack);
		JSONObject jsonObject = mCallBack.getResult();
		if (jsonObject != null) {
			List<ADInfo> adList = new ArrayList<ADInfo>();

			try {
				JSONArray array = null;
				try {
					array = jsonObject.getJSONArray("content");
				} catch (Exception e) {
					// content may arrive as a JSON string
					String str = jsonObject.getString("content");
					array = new JSONArray(str);
				}

				// Each entry is parsed on its own, so an exception drops only that advert.
				for (int i = 0; i < array.length(); i++) {
					try {
						ADInfo adInfo = new ADInfo();
						JSONObject adJson = (JSONObject) array.opt(i);
						String hrefType = adJson.getString("hrefType");
						String imgUrl = adJson.getString("imgUrl");
						String ggAppTemplateId = adJson.getString("id");
						String href = adJson.getString("href");

						// Relative image paths get the xfolder prefix, e.g. prefix X/ and a.png
						// give X/a.png; a path that already contains the prefix is left unchanged,
						// so it is not doubled.
						if (imgUrl != null && !imgUrl.contains(xfolderAddress)) {
							imgUrl = xfolderAddress + imgUrl;
						}

						// The id is the position in the response array; the server id goes into
						// ggAppTemplateId instead.
						adInfo.setId(i);
						adInfo.setTitle("");
						adInfo.setContent_URL(imgUrl);
						adInfo.setGgAppTemplateId(ggAppTemplateId);
						adInfo.setHref(href);
						adInfo.setHrefType(hrefType);

						// One blocking detail request per advert, so the total time grows with the
						// number of adverts; getDetail uses the id when it is non-empty and the
						// href otherwise.
						DataResult dataResult = getDetail(ggAppTemplateId, href);

						if (dataResult.getIsSuc()
								&& dataResult.getChangeList().size() > 0) {
							adInfo.setSoftInfo(dataResult
									.getChangeList().get(0));
							adList.add(adInfo);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Also reached when every entry was skipped, so an empty list still counts as
				// success.
				adListMap.put(type, adList);
				result.setArgs(adList);
				result.setSuc(true);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setSuc(false);
				result.setErrorCode(-1);
				result.setErrorMsg(e.getMessage());
			}
		} else {
			result.setSuc(false);
			// With no JSON result, the AQuery status code and message describe the failure.
			result.setErrorCode(mCallBack.getStatus().getCode());
			result.setErrorMsg(mCallBack.getStatus().getMessage());
		}

		return result;
	}

	/**
	 * Continues paging with the last keyword and never forces a refresh.
	 */
	public DataResult SearchSoftByName(int start, int end) {
		return SearchSoftByName(searchKeyword, start, end, false);
	}

	/**
	 * start and end are inclusive indexes into the full result list. Without refresh, a range
	 * inside searchSoftList returns the cached list, and a range that crosses its end is cut down
	 * to fetch only the missing tail. With refresh, the fetched page replaces the cache. Example:
	 * with 20 cached, start 10 and end 29, start becomes 20, so pageSize is 10 and offSet is 20.
	 */
	public DataResult SearchSoftByName(String keyword, int start, int end,
			boolean refresh) {
		// Stored before validation, so SearchSoftByName(start, end) continues with this keyword
		// even after a rejected call.
		searchKeyword = keyword;
		DataResult result = new DataResult();
		if (end < start) {
			result.setSuc(false);
			result.setErrorMsg("end < start");
		} else {
			if (!refresh) {
				if (start < searchSoftList.size()
						&& end < searchSoftList.size()) {
					// Returns the whole cached list, not only the requested slice.
					result.setChangeList(searchSoftList);
					result.setSuc(true);
					return result;
				} else if (start < searchSoftList.size()
						&& end > searchSoftList.size()) {
					start = searchSoftList.size();
				}
			}

			String tmpKey = "";
			// If encoding fails, the search name is sent empty.
			try {
				tmpKey = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// pageSize is the length of the inclusive range, e.g. start 0 and end 19 give
			// pageSize=20&offSet=0.
			String softlistURL = hotUrl + "pageSize=" + (end - start + 1)
					+ "&offSet=" + start + "&searchName=" + tmpKey;
			
			Log.e("url", softlistURL);
			
			// A signed-in user's auth token is added to the query.
			if (LoginManager.GetInstance().getUserInfo() != null) {
				softlistURL = softlistURL
						+ "&authToken="
						+ LoginManager.GetInstance().getUserInfo()
								.getmAuthToken();
			}

			AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>();
			mCallBack.url(softlistURL).type(JSONObject.class);
			mCallBack.header("accept", "application/json; charset=utf-8");

			aQuery.sync(mCallBack);

			JSONObject jsonObject = mCallBack.getResult();

			if (jsonObject != null) {
				String xfolerURL = OnlineSoftManager.getInstance()
						.getXfolderUrl();
				List<FBSSoftInfo> tmpList = new ArrayList<FBSSoftInfo>();
				try {
					// A missing dataSize or list field fails the whole page with error code -1.
					searchTotal = jsonObject.getInt(dataSizeKey);

					JSONArray array = jsonObject.getJSONArray(listKey);

					for (int i = 0; i < array.length(); i++) {
						FBSSoftInfo softInfo = new FBSSoftInfo();
						JSONObject softJson = (JSONObject) array.opt(i);
						String _id = softJson.getString(idKey);
						String name = softJson.getString(nameKey);
						String fileSize = null;
						// The server can send the text null for an unknown size; in that case
						// fileSize stays null.
						if (!"null".equals(softJson.getString(fileSizeKey))) {
							try {
								fileSize = softJson.getString(fileSizeKey);
								fileSize += "MB";
							} catch (Exception e) {
								fileSize = String.valueOf(softJson
										.getLong(fileSizeKey)) + "MB";
							}

						}
						String downloadCount = softJson.getString(dlTimeKey);
						String onlineICONPath = softJson.getString(urlKey);
						int position = softJson.getInt(seatKey);
						String treePath = softJson.getString(treePathKey);
						String treeName = softJson.getString(treePathNameKey);

						// The first character of treePath is taken as the class id, so a path
						// starting with 3 gives class 3; an empty path or a non-digit gives -1.
						int classId = -1;
						try {
							classId = Integer.parseInt(treePath.substring(0,
									1));
						} catch (Exception e) {
							classId = -1;
						}

						String packageName = null;
						int versionCode = -1;
						// Both fields are optional. If appIdMark is present but versionCode is
						// missing, packageName keeps its value and versionCode is -1.
						try {
							packageName = softJson.getString(appIdMarkKey);
							versionCode = softJson.getInt(versionCodeKey);

						} catch (Exception e) {
							versionCode = -1;
						}

						softInfo.setSeat(position);
						softInfo.setSoftId(_id);
						softInfo.setName(name);
						softInfo.setOnline_ICON(xfolerURL + onlineICONPath);
						softInfo.setServer_FileSize(fileSize);
						softInfo.setServer_PackageName(packageName);
						softInfo.setVersionCode(versionCode);
						softInfo.setDownloadCount(downloadCount);
						softInfo.setTree_name(treeName);
						// Only entries with a class go through SoftInfoFactory, and the list keeps
						// whatever object the factory returns.
						if (classId != -1) {
							softInfo.addClass(classId);
							softInfo = SoftInfoFactory.Create_SoftInfo(
									softInfo, classId);
						}

						tmpList.add(softInfo);
					}

					// The cache is cleared only after the page parsed, so a failed refresh leaves
					// the old results in place.
					if (refresh) {
						searchSoftList.clear();
					}

					searchSoftList.addAll(tmpList);
					// The result carries only the new page, while searchSoftList holds every page
					// fetched so far.
					result.setChangeList(tmpList);
					result.setSuc(true);
				} catch (JSONException e) {
					e.printStackTrace();
					result.setSuc(false);
					result.setErrorCode(-1);
					result.setErrorMsg(e.getMessage());
				}
			} else {
				result.setSuc(false);
				result.setErrorCode(mCallBack.getStatus().getCode());
				result.setErrorMsg(mCallBack.getStatus().getMessage());
			}

		}

		return result;
	}

	/**
	 * Fetches an app's intro. A non-empty id always wins and builds the intro url; otherwise the
	 * given url is used as it is, with null turned into an empty string. On success the change
	 * list holds exactly one entry.
	 */
	public DataResult getDetail(String id, String url) {
		FBSSoftInfo temp = new FBSSoftInfo();
		temp.setSoftId(id);
		FBSSoftInfo softInfo = temp;
		DataResult result = new DataResult();

		if (id != null && !id.isEmpty()) {
			url = introUrl + "?id=" + softInfo.getSoftId();
		} else {
			if (url == null || url.isEmpty()) {
				url = "";
			}
		}

		AjaxCallback<JSONObject> mCallBack = new AjaxCallback<JSONObject>();
		mCallBack.url(url).type(JSONObject.class);
		mCallBack.header("accept", "application/json; charset=utf-8");
		// AjaxCallback.setTimeout sets the static default, so the 15 seconds also applies to later
		// callbacks that set no timeout of their own.
		AjaxCallback.setTimeout(15000);
		aQuery.sync(mCallBack);

		if (mCallBack.getResult() != null) {
			JSONObject detailJson = mCallBack.getResult();

			try {
				String name = detailJson.getString(detailNameKey);
				String desc = detailJson.getString(detailDescKey);
				String downloadCount = detailJson.getString(detailDlTimeKey);
				String serverFileSize = detailJson.getString(fileSizeKey);
				String xfolerURL = OnlineSoftManager.getInstance()
						.getXfolderUrl();
				String onlineICONPath = detailJson.getString(urlKey);
				onlineICONPath = xfolerURL + onlineICONPath;
				// read only to require the field
				detailJson.getString(rpLevelKey);
				String content = detailJson.getString(contentKey);

				// Only looked up: an entry that a list made keeps its package name, version, class
				// and state; the intro answer has none of them, so its own entry is not shared.
				FBSSoftInfo known = SoftInfoFactory.getSoftInfoBySoftId(temp.getSoftId());
				// The setters below write into the shared entry when there is one, so lists that
				// hold it see the new details.
				softInfo = known != null ? known : temp;
				softInfo.setName(name);
				softInfo.setDescption(desc);
				softInfo.setDownloadCount(downloadCount);
				softInfo.setServer_FileSize(serverFileSize);
				softInfo.setOnline_ICON(onlineICONPath);
				
				String lastData = detailJson.getString(stateDateKey);
				softInfo.setLast_update_time(lastData);
				softInfo.setDescption(detailJson.getString(detailDescKey));
				softInfo.setDetail(content);

				result.setSuc(true);

				List<FBSSoftInfo> tmpList = new ArrayList<FBSSoftInfo>();
				tmpList.add(softInfo);
				result.setChangeList(tmpList);
			} catch (JSONException e) {
				e.printStackTrace();
				result.setSuc(false);
				result.setErrorMsg(e.getMessage());
			}
		} else {
			result.setSuc(false);
			result.setErrorMsg(mCallBack.getStatus().getMessage());
			result.setErrorCode(mCallBack.getStatus().getCode());
		}

		return result;
	}

	/**
	 * The cached result of the last getADList for this type, or the empty list from Init.
	 */
	public List<ADInfo> getADInfoList(TYPE type) {
		return adListMap.get(type);
	}
}
