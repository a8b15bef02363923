/*
 * Loads the recommended software packages from the server page by page and keeps them in one
 * in-memory list. Both refresh and getData go through fetchPackages. It either answers from the
 * list already loaded, or it builds a paged URL, makes a blocking AQuery request and turns each
 * JSON package and its nested software entries into objects from PackageFactory and
 * SoftInfoFactory. A refresh clears the list before appending, while paging appends to it. The
 * server's dataSize is kept as the total.
 */
package ryc.phone580.cn.model;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ryc.phone580.cn.Data.FBSPackage;
import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.R;
import ryc.phone580.cn.login.LoginManager;

public class OnlinePackageList {
	/**
	 * Only the path and fixed query; the constructor puts the server address resource in front,
	 * and each request appends pageSize, offSet and an optional authToken.
	 */
	private String packageListUrl = "/app/recommend?version=FBSSJ&type=S&modelId=303";
	private String dataSizeKey = "dataSize";
	private String listKey = "list";
	private String idKey = "id";
	private String nameKey = "name";
	private String capacityKey = "capacity";
	private String dlTimeKey = "dlTime";
	private String dateKey = "date";
	private final String iconUrlKey ="iconUrl";
	private String urlKey = "url";
	private String rateKey = "rate";
	private String seatKey = "seat";
	/**
	 * Holds the same "dlTime" key as dlTimeKey; it is the one read from the nested software
	 * entries.
	 */
	private String dlTimeKey2 = "dlTime";
	private String fileSizeKey = "fileSize";
	/**
	 * Takes the dataSize of the last successful response, but is set inside the package loop, so a
	 * response with an empty list leaves it unchanged.
	 */
	private int total;
	private final String treePathNameKey="treePathName";

	/**
	 * The same list object is handed out by getPackageList and in every result, so callers see
	 * later refreshes and appends.
	 */
	private List<FBSPackage> packages;
	private AQuery query;

	/**
	 * Needs the CrashHandler and OnlineSoftManager singletons to already hold their contexts.
	 */
	public OnlinePackageList() {
		packageListUrl = CrashHandler.getInstance().getApplicationContext()
				.getResources().getString(R.string.test_serveradress)
				+ packageListUrl;
		query = new AQuery(OnlineSoftManager.getInstance().getContext());
		packages = new ArrayList<FBSPackage>();
	}

	/**
	 * Reloads as many packages as are loaded now; with 20 loaded it fetches 0..19, so pageSize=20
	 * and offSet=0. With none loaded, end is -1 and the call fails with "end < start".
	 */
	public DataResult refresh() {
		DataResult result = fetchPackages(0, packages.size() - 1, true);
		return result;
	}

	/**
	 * The range is inclusive at both ends and counted in packages, not pages.
	 */
	public DataResult getData(int start, int end) {
		DataResult result = fetchPackages(start, end, false);
		return result;
	}

	private DataResult fetchPackages(int start, int end, boolean isrefresh) {
		DataResult result = new DataResult();
		if (end < start) {
			result.setSuc(false);
			result.setErrorMsg("end < start");
		} else {
			// Outside a refresh, a range that lies wholly inside the loaded list is answered from
			// memory with no request.
			if (!isrefresh && start < packages.size() && end < packages.size()) {
				result.setChangePackageList(packages);
				result.setSuc(true);
			} else {
				// A range that overlaps the end of the list fetches only the missing tail: with 10
				// loaded and 5..14 asked, start becomes 10, giving pageSize=5 and offSet=10.
				if (start < packages.size() && end >= packages.size())
					start = packages.size();
				String url = packageListUrl + "&pageSize=" + (end - start + 1)+ "&offSet=" + start;
				
				if(LoginManager.GetInstance().getUserInfo()!=null){
					url=url+"&authToken="+LoginManager.GetInstance().getUserInfo().getmAuthToken();
				}
				
				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

				cb.header("accept", "application/json; charset=utf-8");
				cb.url(url).type(JSONObject.class);
				// This is the static setter, so it changes the default timeout for AjaxCallback
				// requests in general, not only this one.
				AjaxCallback.setTimeout(15000);
				cb.fileCache(false);

				// Blocks the calling thread until the request finishes; getResult is null when no
				// JSON object came back.
				query.sync(cb);
				JSONObject json = cb.getResult();
				if (json != null) {
					String baseUrl = OnlineSoftManager.getInstance()
							.getXfolderUrl();

					try {
						int datasize = json.getInt(dataSizeKey);
						JSONArray packageArray = json.getJSONArray(listKey);
						// The clear comes only after dataSize and the list were read, so a
						// response that lacks them leaves the old packages in place.
						if(isrefresh){
							packages.clear();
						}
						for (int i = 0; i < packageArray.length(); ++i) {
							FBSPackage fbsp = new FBSPackage();
							JSONObject packageJson = (JSONObject) packageArray.opt(i);
                            String id = packageJson.getString(idKey);
							String name = packageJson.getString(nameKey);
							String capacity = packageJson
									.getString(capacityKey);
							String downloadCount = packageJson.getString(dlTimeKey);
							if(packageJson.has(seatKey))
								fbsp.setSeat(packageJson
									.getInt(seatKey));
							String iconUrl = packageJson.getString(iconUrlKey);
							boolean hasDate = false;
							Date lastModifyTime = null;
							// The date may arrive as epoch milliseconds; if getLong throws, the
							// string form below is tried instead.
							try{
								long dateMillis = packageJson.getLong(dateKey);
								lastModifyTime = new Date(dateMillis);
								hasDate = true;
							}
							catch(Exception ex){
								lastModifyTime = null;
							}
							if(!hasDate){
								// 日期不是long时按字符串格式解析
								String lastModifyTimeStr = packageJson.getString(dateKey);
								// If this pattern fails to parse, the error is printed and the
								// date stays null.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
								 try {   
									 lastModifyTime = sdf.parse(lastModifyTimeStr);   
								  } catch (ParseException e) {   
									  e.printStackTrace();   
								  }   
							}
														
							fbsp.setServer_PackageId(id);
							fbsp.setName(name);
							fbsp.setSize(capacity);
							fbsp.setDownloadCount(downloadCount);
							fbsp.setLastModifyDate(lastModifyTime);
							fbsp.setPackage_ICON_URL(baseUrl + iconUrl);

							// From here on the object the factory returns is used, and its package
							// id is the one given to each software entry.
							FBSPackage realFbsp = PackageFactory
									.Create_Package(fbsp);

							List<FBSSoftInfo> infoList = new ArrayList<FBSSoftInfo>();

							// Each package nests its software under the same "list" key as the
							// top-level response.
							JSONArray softArr = packageJson.getJSONArray(listKey);
							for (int j = 0; j < softArr.length(); ++j) {
								FBSSoftInfo info = new FBSSoftInfo();
								JSONObject subSoft = (JSONObject) softArr
										.opt(j);
								String softId = subSoft.getString(idKey);
								String softName = subSoft
										.getString(nameKey);
								String softIconPath = subSoft
										.getString(urlKey);
								int rate = subSoft.getInt(rateKey);
								if(subSoft.has(seatKey))
									info.setSeat(subSoft.getInt(seatKey));
								String fileSize = null;
								// A size sent as "null" leaves fileSize null; otherwise "MB" is
								// appended, so "3.2" becomes "3.2MB".
								if(!"null".equals(subSoft.getString(fileSizeKey))){
									try{
										String fileSizestr = subSoft.getString(fileSizeKey);
										fileSize = fileSizestr + "MB";
									}catch(Exception e){
										long fileSizelong = subSoft.getLong(fileSizeKey);
										fileSize = String.valueOf(fileSizelong) + "MB";
									}
								}
								
								String downloadCount2 = subSoft
										.getString(dlTimeKey2);
								String treePathName=subSoft.getString(treePathNameKey);
								info.setDownloadCount(downloadCount2);
								info.setSoftId(softId);
								info.setName(softName);
								info.setOnline_ICON(baseUrl + softIconPath);
								info.setServer_FileSize(fileSize);
								info.setTree_name(treePathName);

								FBSSoftInfo realInfo = SoftInfoFactory
										.Create_SoftInfo(info,realFbsp.getServer_PackageId(),0);							
								// The local file and install state are checked for each entry
								// before it joins the package.
								realInfo.checkExistFile();
								realInfo.checkInstalled();
								infoList.add(realInfo);

							}
							realFbsp.setSoftList(infoList);
							packages.add(realFbsp);
							total=datasize;
						}
						// Carries the whole accumulated list, not only the page just fetched.
						result.setChangePackageList(packages);
						result.setSuc(true);
					} catch (JSONException e) {
						result.setSuc(false);
						// A JSON parse failure reports the request's own HTTP status, which can be
						// a success code.
						result.setErrorCode((cb.getStatus().getCode()));
						result.setErrorMsg(cb.getStatus().getMessage());
					}
				} else {
					result.setSuc(false);
					result.setErrorCode((cb.getStatus().getCode()));
					result.setErrorMsg(cb.getStatus().getMessage());
				}
			}
		}
		return result;
	}

	public List<FBSPackage> getPackageList() {
		return packages;
	}
	
	public int getTotal(){
		return total;
	}
}
