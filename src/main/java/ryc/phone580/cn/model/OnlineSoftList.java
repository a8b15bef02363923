/*
 * Loads one category of online software page by page into a list: editor picks, mini apps, or hot
 * apps for any other type. The type chooses the endpoint, and the constructor and setType build
 * baseUrl the same way. fetchSoftList serves ranges already in memory. Otherwise it sends a
 * blocking paged request with an optional authToken and turns each entry into a SoftInfoFactory
 * object with its local file and install state checked. It then replaces the list on refresh or
 * appends to it, returning only the newly fetched entries.
 */
package ryc.phone580.cn.model;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.R;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.model.OfflineSoftManager.ClassType;

public class OnlineSoftList {
	private final String refinementUrl = "/app/refinement?version=FBSSJ&modelId=303&";// 小编推荐
	private final String hotUrl = "/app/hot?version=FBSSJ&modelId=303&";// 热门应用
	//迷你应用
	private final String miniAppUrl = "/app/miniApp?version=FBSSJ&modelId=303&";
	private final String dataSizeKey = "dataSize";
	private final String listKey = "list";
	private final String idKey = "id";
	private final String nameKey = "name";
	private final String urlKey = "url";
	private final String fileSizeKey = "fileSize";
	private final String dlTimeKey = "dlTime";
	private final String seatKey = "seat";
	private final String appIdMarkKey="appIdMark";
	private final String versionCodeKey="versionCode";
	private final String treePathNameKey="treePathName";
	/**
	 * Stays -1 until a response has been parsed, then holds the server's dataSize.
	 */
	private int total = -1;
	private int type;
	private AQuery query;
	private String baseUrl;
	public int getType() {
		return type;
	}

	/**
	 * Changing the type does not clear softList, so entries loaded under the old category remain
	 * until a refresh.
	 */
	public void setType(int type) {
		this.type = type;
		if (this.type == ClassType.BOUTIQUE) {//小编推荐
			baseUrl = CrashHandler.getInstance().getApplicationContext()
					.getResources().getString(R.string.test_serveradress)
					+ refinementUrl ;
		} else if (this.type == ClassType.MINIAPP) {//迷你应用
			baseUrl = CrashHandler.getInstance().getApplicationContext()
			.getResources().getString(R.string.test_serveradress)
			+ miniAppUrl;
		} else {//热门应用
			baseUrl = CrashHandler.getInstance().getApplicationContext()
					.getResources().getString(R.string.test_serveradress)
					+ hotUrl ;
		}
	}

	public int getTotal() {
		return total;
	}

	private List<FBSSoftInfo> softList;

	public OnlineSoftList(int type) {
		this.type = type;
		softList = new ArrayList<FBSSoftInfo>();

		if (this.type == ClassType.BOUTIQUE) {
			baseUrl = CrashHandler.getInstance().getApplicationContext()
					.getResources().getString(R.string.test_serveradress)
					+ refinementUrl ;
		} else if (this.type == ClassType.MINIAPP) {
			baseUrl = CrashHandler.getInstance().getApplicationContext()
			.getResources().getString(R.string.test_serveradress)
			+ miniAppUrl;
		} else {
			baseUrl = CrashHandler.getInstance().getApplicationContext()
					.getResources().getString(R.string.test_serveradress)
					+ hotUrl;
		}
		query = new AQuery(OnlineSoftManager.getInstance().getContext());
	}

	public List<FBSSoftInfo> getSoftList() {
		return softList;
	}

	public DataResult refresh() {
		DataResult result = fetchSoftList(0, softList.size() - 1, true);

		return result;
	}

	/**
	 * The range 0..pagesize is inclusive, so refresh(20) asks for pageSize=21.
	 */
	public DataResult refresh(int pagesize) {
		DataResult result = fetchSoftList(0, pagesize, true);

		return result;
	}

	public DataResult getData(int start, int end) {
		DataResult result = fetchSoftList(start, end, false);

		return result;
	}

	private DataResult fetchSoftList(int start, int end, boolean isrefresh) {
		DataResult result = new DataResult();
		if (end < start) {
			result.setSuc(false);
			result.setErrorMsg("end < start");
		} else {
			// Here the result holds the whole softList, whereas a fetch puts only the new page in
			// the result.
			if (!isrefresh && start < softList.size() && end < softList.size()) {
				result.setChangeList(softList);
				result.setSuc(true);
			} else {
				// Only paging trims the start: with 10 loaded and 5..14 asked, the request becomes
				// pageSize=5 and offSet=10.
				if (!isrefresh && start < softList.size()
						&& end >= softList.size())
					start = softList.size();
				String url = null;
				if (type== ClassType.BOUTIQUE) {
					url = baseUrl + "pageSize=" + (end - start + 1) + "&offSet="
							+ start;
				}else if(type== ClassType.MINIAPP){
					url = baseUrl + "pageSize=" + (end - start + 1) + "&offSet="
							+ start;
				}
				else {
					// Only the hot endpoint needs appTemplateType, which is the type number
					// itself.
					url = baseUrl + "appTemplateType=" + type + "&pageSize=" + (end - start + 1)
							+ "&offSet=" + start;
				}
				
				if(LoginManager.GetInstance().getUserInfo()!=null){
					url=url+"&authToken="+LoginManager.GetInstance().getUserInfo().getmAuthToken();
				}
				
				
				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
				cb.url(url).type(JSONObject.class);
				cb.header("accept", "application/json; charset=utf-8");
				// Unlike the package list, this sets a 5-second timeout on this callback alone.
				cb.timeout(5000);
				query.sync(cb);
				JSONObject json = cb.getResult();
				if (json != null) {
					// This local name hides the baseUrl field and is the prefix for icon URLs, not
					// the endpoint.
					String baseUrl = OnlineSoftManager.getInstance()
							.getXfolderUrl();

					// Entries are first collected here, so softList changes only once the whole
					// array has parsed; a JSON error leaves it as it was.
					List<FBSSoftInfo> infoListReturn = new ArrayList<FBSSoftInfo>();
					try {
						total = json.getInt(dataSizeKey);
						JSONArray softArray = json.getJSONArray(listKey);

						for (int i = 0; i < softArray.length(); ++i) {
							FBSSoftInfo info = new FBSSoftInfo();
							info.addClass(type);
							JSONObject softJson = (JSONObject) softArray.opt(i);

							String id = softJson.getString(idKey);
							String name = softJson.getString(nameKey);
							String fileSize = null;
							String fileSizestr = null;
							
							// A size sent as "null" leaves fileSize null, and a string size is
							// kept without "MB", unlike the package parser.
							if(!"null".equals(softJson.getString(fileSizeKey))){
								try{
								fileSizestr = softJson.getString(fileSizeKey);
								fileSize = fileSizestr;
								}catch(Exception e){
									long fileSizelong = softJson.getLong(fileSizeKey);
									fileSize =  String.valueOf(fileSizelong) + "MB";
								}
							}							
							String appIdMark=null;
							int versionCode=-1;
							// Both fields are optional; if appIdMark is present but versionCode is
							// missing, appIdMark is kept and versionCode stays -1.
							try{
								appIdMark=softJson.getString(appIdMarkKey);
								versionCode=softJson.getInt(versionCodeKey);
							}catch(Exception ex){ }							
							String downloadCount = softJson.getString(dlTimeKey);
							String appUrl = softJson.getString(urlKey);
							String treePathName=softJson.getString(treePathNameKey);
							
							// Seat is required here, so an entry without it raises JSONException
							// and fails the whole page.
							info.setSeat(softJson.getInt(seatKey));
							info.setSoftId(id);
							info.setName(name);
							info.setOnline_ICON(baseUrl + appUrl);
							info.setServer_FileSize(fileSize);
							info.setDownloadCount(downloadCount);
							info.setServer_PackageName(appIdMark);
							info.setVersionCode(versionCode);
							info.setTree_name(treePathName);

							FBSSoftInfo realInfo = SoftInfoFactory
									.Create_SoftInfo(info,-1);

							infoListReturn.add(realInfo);
							realInfo.checkExistFile();
							realInfo.checkInstalled();
						}
						// A refresh replaces the list only after a successful parse, so a failed
						// refresh keeps the old entries.
						if (isrefresh)
							softList.clear();
						softList.addAll(infoListReturn);

						result.setChangeList(infoListReturn);

						result.setSuc(true);
					} catch (JSONException e) {
						e.printStackTrace();
						result.setSuc(false);
						// Parse failures use -1 as their code, while failed requests below report
						// the HTTP status.
						result.setErrorCode(-1);
						result.setErrorMsg(e.getMessage());
					}
				} else {
					result.setSuc(false);
					result.setErrorCode(cb.getStatus().getCode());
					result.setErrorMsg(cb.getStatus().getMessage());
				}
			}
		}
		return result;
	}

}
