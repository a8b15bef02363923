/*
 * Holds one downloadable app's metadata, local-file state and task status, stored in the "Soft"
 * table. checkExistFile reloads stored fields from the database row with the same SoftId.
 * checkExist compares the local file's MD5 with the stored MD5, reloading that MD5 when it is
 * missing. checkInstalled asks the PackageManager whether the package is installed. getServerData
 * runs a blocking request to the matching endpoint and copies the MD5, URL, version, size and app
 * id of the entry that matches. Package names and icons are read lazily from the APK at LocalPath,
 * and status is only raised to DOWNLOAD_SUCCESS or INSTALL_SUC while it is not NEED_UPDATE.
 */
package ryc.phone580.cn.Data;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ryc.phone580.cn.R;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.OnlineSoftManager;
import ryc.phone580.cn.model.TaskStatus;
import ryc.phone580.cn.tools.MD5Util;
import ryc.phone580.cn.tools.Shell_Log;
import ryc.phone580.cn.tools.SizeUtil;
import ryc.phone580.cn.tools.ToolUtil;

@Table(name = "Soft")
public class FBSSoftInfo   implements Serializable,Cloneable{	
	@Expose
	@Transient
	private static final long serialVersionUID = -2822197126326373375L;
	
	@Expose
	private int id;
	public final int getId() {
		return id;
	}
	public final void setId(int id) {
		this.id = id;
	}
	@Expose
	private int Seat;
	public final int getSeat() {
		return Seat;
	}
	public final void setSeat(int seat) {
		Seat = seat;
	}
	/**分类*/
	private String Tree_name;
	public String getTree_name() {
		return Tree_name;
	}

	public void setTree_name(String tree_name) {
		Tree_name = tree_name;
	}
	
	@Transient private String Detail;
	
	public final String getDetail() {
		return Detail;
	}

	public final void setDetail(String detail) {
		Detail = detail;
	}
	@Transient
	private String Last_update_time;
	public final String getLast_update_time() {
		return Last_update_time;
	}

	public final void setLast_update_time(String last_update_time) {
		Last_update_time = last_update_time;
	}

	/**
	 * 包名列表
	 * */
	@Expose
	@Transient private List<String> PackageIdList = new ArrayList<String>();
	/**
	 * Duplicates are kept, unlike addClass, which ignores a class id that is already listed.
	 */
	public final void addPackageId(String packageName){
		PackageIdList.add(packageName);
	}
	public final List<String> getPackageIdList(){
		return PackageIdList;
	}
	/**所属分类*/
	private List<Integer> ClassList = new ArrayList<Integer>();
	public final void addClass(int idClass){	
		if(!ClassList.contains(idClass))
			ClassList.add(idClass);
	}
	
	public final List<Integer> getClassList(){
		return ClassList;
	}
	@Expose
	private String Name;
	public final String getName() {
		return Name;
	}
	public final void setName(String name) {
		Name = name;
	}
	@Expose
	private String DownloadCount;//下载量
	public final String getDownloadCount() {
		return DownloadCount;
	}
	public final void setDownloadCount(String downloadCount) {
		DownloadCount = downloadCount;
	}
	@Expose
	private String Server_FileSize;//文件大小
	public final String getServer_FileSize() {
		return Server_FileSize;
	}
	public final void setServer_FileSize(String server_FileSize) {
		Server_FileSize = server_FileSize;
	}
	@Expose
	private String Version;//版本名称 
	public final String getVersion() {
		return Version;
	}	
	public final void setVersion(String version) {
		Version = version;
	}
	@Expose
	private int VersionCode;//版本号
	public final int getVersionCode() {
		return VersionCode;
	}
	public final void setVersionCode(int versionCode) {
		VersionCode = versionCode;
	}
	
	@Expose
	private String Server_PackageName;//服务器包名
	/**
	 * An empty value, or the literal text "null", is filled through getLocal_PackageName, which
	 * copies a resolved local name into Server_PackageName before it is returned.
	 */
	public final String getServer_PackageName() {
		if(Server_PackageName == null || Server_PackageName.isEmpty() || Server_PackageName.equalsIgnoreCase("null")){
			getLocal_PackageName();
		}
		
		return Server_PackageName;
	}
	public final void setServer_PackageName(String server_PackageName) {
		Server_PackageName = server_PackageName;
	}
	@Expose
	private String Local_PackageName;//本地包名
	/**
	 * Treats null, empty and the text "null" as unset. With a LocalPath, the name is parsed from
	 * that APK, and a non-empty result is mirrored into Server_PackageName. A name that is already
	 * valid is mirrored on every call. With no LocalPath, an unset name is returned unchanged.
	 */
	public final String getLocal_PackageName() {
		if( (Local_PackageName == null || Local_PackageName.isEmpty() || Local_PackageName.equalsIgnoreCase("null")) 
				&& LocalPath != null ){//包名为空，本地路径不为空
			Local_PackageName = ToolUtil.loadUninstallApkPKG(CrashHandler.getInstance().getApplicationContext(), LocalPath);
			if(Local_PackageName != null && !Local_PackageName.isEmpty()){
				Server_PackageName = Local_PackageName;
			}
		}
		else if(Local_PackageName != null && !Local_PackageName.isEmpty() && !Local_PackageName.equalsIgnoreCase("null")){
			Server_PackageName = Local_PackageName;
		}
		
		return Local_PackageName;
	}
	public final void setLocal_PackageName(String local_PackageName) {
		Local_PackageName = local_PackageName;
	}
	@Transient
	private Drawable Local_icon;//软件图标

	@Expose
	private String SoftId;
	
	public final String getSoftId() {
		return SoftId;
	}
	public final void setSoftId(String softId) {
		SoftId = softId;
	}
	@Expose
	private String AppId;
	public final String getAppId() {
		return AppId;
	}
	public final void setAppId(String appId) {
		AppId = appId;
	}
	@Expose
	private String MD5;
	public final String getMD5() {
		return MD5;
	}
	public final void setMD5(String mD5) {
		MD5 = mD5;
	}
	@Expose
	private String APK_URL;//apk 下载地址
	public final String getAPK_URL() {
		return APK_URL;
	}
	public final void setAPK_URL(String aPK_URL) {
		APK_URL = aPK_URL;
	}
	@Expose
	private String LocalPath;
	public final String getLocalPath() {
		return LocalPath;
	}
	public final void setLocalPath(String localPath) {
		LocalPath = localPath;
	}
	@Expose
	private String Local_FileSize;
	public final String getLocal_FileSize() {
		return Local_FileSize;
	}
	public final void setLocal_FileSize(String local_FileSize) {
		Local_FileSize = local_FileSize;
	}
	@Expose
	@Transient
	private String Descption;
	
	public final String getDescption() {
		return Descption;
	}

	public final void setDescption(String descption) {
		Descption = descption;
	}

	/**
	 * Caches the icon parsed from the APK at LocalPath. A null parse result is not cached, so the
	 * next call parses again.
	 */
	public Drawable getLocal_icon() {
		// Without a local file there is no icon to read.
		if(Local_icon != null || LocalPath == null || LocalPath.isEmpty())
			return Local_icon;
		Local_icon = ToolUtil.loadUninstallApkIcon(CrashHandler.getInstance().getApplicationContext(), LocalPath);
		return Local_icon;
	}
	public void setLocal_icon(Drawable local_icon) {
		Local_icon = local_icon;
	}

	/**获取本地存在状态*/
	public boolean checkExist(){
		// Returns true only when LocalPath names an existing file whose MD5 can be computed, is
		// non-empty and equals the stored MD5. Every earlier exit returns false.
		boolean bRet = false;
		if(LocalPath == null || LocalPath.isEmpty())
			return bRet;
		
		File file = new File(LocalPath);
		if(file.exists() == false)
			return bRet;
		
		String fileMD5 = "";
		try{
			fileMD5 = MD5Util.getFileMD5String(LocalPath);
		} catch (IOException e) {
			System.out.print("获取MD5错误:" + e);
			return bRet;
		}
		
		if(fileMD5 == null || fileMD5.isEmpty())
			return bRet;
		
		// With no stored MD5, checkExistFile reloads it along with other stored fields from the
		// database row for SoftId, and may also set Status to DOWNLOAD_SUCCESS.
		if(MD5 == null || MD5.isEmpty())
			checkExistFile();//从数据库读取MD5
		// Case is ignored, so an upper-case stored hash still matches a lower-case computed one.
		if(MD5 != null && MD5.equalsIgnoreCase(fileMD5))
			return true;
			
		Shell_Log.d("SoftInfo", Name+ "MD5 验证失败" + "Cur:"+MD5+"|now:"+fileMD5);
		return bRet;
	} 
	/**获取安装状态*/
	public boolean checkInstalled(){
		boolean ret = false;
		// The same lazy resolution as getServer_PackageName, so an APK that was only downloaded
		// still yields a package name to look up.
		if(Server_PackageName == null || Server_PackageName.isEmpty() || Server_PackageName.equalsIgnoreCase("null")){
			getLocal_PackageName();
		}
		if(Server_PackageName == null || Server_PackageName.equals(""))
			return ret;
		
		PackageInfo pInfo = null;
		try {
			// Flags 0 request only basic info. NameNotFoundException leaves pInfo null, which
			// means not installed.
			pInfo = CrashHandler.getInstance().getApplicationContext().getPackageManager().getPackageInfo(Server_PackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if(pInfo != null){
			// Same rule as checkExistFile: NEED_UPDATE is kept, otherwise installed sets INSTALL_SUC.
			if (Status != TaskStatus.NEED_UPDATE) {
			   Status = TaskStatus.INSTALL_SUC;
			}
			ret = true;
		}
			
		return ret;	
	}
	/**检查本地是否存在文件*/
	public boolean checkExistFile(){
		boolean bRet = false;
		// Single quotes are doubled to keep the literal intact: SoftId a'b gives SoftId = 'a''b'.
		// A null SoftId becomes the text 'null'.
		List<FBSSoftInfo> list = CrashHandler.getInstance().getFinalDb().findAllByWhere(FBSSoftInfo.class, "SoftId = '" + String.valueOf(SoftId).replace("'", "''") + "'");
		// Only the first matching row is copied. Status is not stored, so it is derived here from
		// whether the row's file still exists.
		if(list.size()> 0){	
			
			MD5 = list.get(0).getMD5();
			AppId = list.get(0).getAppId();
			APK_URL = list.get(0).getAPK_URL();
			Local_FileSize = list.get(0).getLocal_FileSize();
			// The row's getter may itself parse the APK at that row's LocalPath when its stored
			// name is unset.
			Local_PackageName = list.get(0).getLocal_PackageName();
			Seat = list.get(0).getSeat();
			DownloadCount = list.get(0).getDownloadCount();
			Version = list.get(0).getVersion();
			LocalPath = list.get(0).getLocalPath();
			if (LocalPath != null && !LocalPath.isEmpty()) {
				File file = new File(LocalPath);
				if (file.exists() == true) {
					// NEED_UPDATE is never overwritten here; otherwise an existing file sets
					// DOWNLOAD_SUCCESS.
					if (Status != TaskStatus.NEED_UPDATE) {						
					   Status = TaskStatus.DOWNLOAD_SUCCESS;
					}
					bRet =  true;
				}
			}
		}
		
		return bRet;
	}
	/**获取服务器上数据*/
	@SuppressWarnings("unchecked")
	public boolean  getServerData(){	
		// The server address was already prepended by the constructor, so the request targets the
		// matching path plus param=T:<SoftId>.
		String urlSoftId = BASE_URL + "param=T:" + SoftId;
		
		AjaxCallback<JSONObject>  cb = new AjaxCallback<JSONObject>();
		// setTimeout is static, so the 8000 ms timeout applies to every later AjaxCallback as
		// well.
		AjaxCallback.setTimeout(8000);
		
		// The token is appended only when a user is logged in, so anonymous requests carry no
		// authToken parameter.
		String user = LoginManager.GetInstance().getUserInfo() != null ? LoginManager.GetInstance().getUserInfo().getmAuthToken():null;
		if(LoginManager.GetInstance().getUserInfo() != null){		
			urlSoftId += "&authToken=" + user;	
		}		
		cb.url(urlSoftId).type(JSONObject.class);
		cb.header("accept", "application/json; charset=utf-8");	
		
		// sync blocks the calling thread until the response arrives, and cb.getResult() is read
		// only after that.
		if( LoginManager.GetInstance().getAqQuery() != null )
			LoginManager.GetInstance().getAqQuery().sync(cb);
		else {
			AQuery query= new AQuery(CrashHandler.getInstance().getApplicationContext());
			query.sync(cb);
		}
		JSONObject	jObject = cb.getResult();		
		if(jObject != null){			
			String Size = null, url = null;
			try {
				JSONArray jArray = jObject.getJSONArray(JSON_LIST);					
				for(int i = 0 ; i < jArray.length() ;++i){	
					JSONObject json = (JSONObject)jArray.opt(i);
					// Entries whose match is not 1, or whose id differs from SoftId (case
					// ignored), are skipped.
					int match = json.getInt(JSON_MATCH);
					if(match != 1)//match = 1 表示数据正确
						continue;
					String id = json.getString(JSON_ID);
					if(id.equalsIgnoreCase(SoftId) == false){
						continue;
					}		
					String appId = null;
					if(json.isNull(JSON_APPID) == false)
						appId = json.getString(JSON_APPID);
					// The value is discarded, but a missing name key throws JSONException, which
					// ends the method with false.
					json.getString(JSON_NAME);
					// A numeric size is formatted through SizeUtil. If it is not a long, the raw
					// text is kept, and the text "null" yields a null size.
					if(!"null".equals(json.getString(JSON_SIZE))){
						try {
							Size =  SizeUtil.SizeFormat(json.getLong(JSON_SIZE));
						} catch (Exception e) {
							Size =  json.getString(JSON_SIZE);
						}
						
					} else {
						Size = null;
					}
					url = json.getString(JSON_URL);
					// The server returns a relative path, which is prefixed with the online
					// manager's folder URL.
					url = OnlineSoftManager.getInstance().getXfolderUrl() + url;
					String version =  json.getString(JSON_VERSION);
					
					// Each matching entry overwrites these fields, so when several entries match,
					// the last one wins.
					MD5 = json.getString(JSON_MD5);
					APK_URL = url;
					Version = version;
					Server_FileSize = Size;
					AppId = appId;
				}								
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}		
		}	else{
			return false;
		}
		// True means a response was parsed, even when no entry matched and no field changed.
		return true;
	}	
	/**安装状态*/
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	@Expose
	@Transient
	private String DownloadErrorMsg = "";//软件下载错误
	@Expose
	@Transient
	private String InstallErrorMsg = "";//软件安装错误
	/**
	 * Starts at NOT_DOWNLOAD for every new instance. checkExistFile and checkInstalled raise it,
	 * but never over NEED_UPDATE.
	 */
	@Expose
	@Transient
	private int Status = TaskStatus.NOT_DOWNLOAD;
	@Expose
	@Transient
	private int ProgreePercent; //下载进度条
	public int getProgreePercent() {
		return ProgreePercent;
	}

	public void setProgreePercent(int progreePercent) {
		ProgreePercent = progreePercent;
	}
	@Expose
	@Transient
	private String Online_ICON;//图标地址
	public String getOnline_ICON() {
		return Online_ICON;
	}
	public void setOnline_ICON(String online_ICON) {
		Online_ICON = online_ICON;
	}

	public String getFileSize(){
		// Never returns null, so callers can display the result directly.
		return Server_FileSize == null || Server_FileSize.equals("") ? "" : Server_FileSize;
	}

	public FBSSoftInfo(){
		// The field initializer has already set BASE_URL to the relative path, so each new
		// instance prefixes it exactly once. This requires CrashHandler to already hold an
		// application context.
		BASE_URL = CrashHandler.getInstance().getApplicationContext().getResources().getString(R.string.test_serveradress) + BASE_URL;
	}	
	@Transient
	private Bitmap DownLoad_icon;
	
	public Bitmap getDownLoad_icon() {
		return DownLoad_icon;
	}
	public void setDownLoad_icon(Bitmap downLoad_icon) {
		DownLoad_icon = downLoad_icon;
	}
	public String getDownloadErrorMsg() {
		return DownloadErrorMsg;
	}
	public void setDownloadErrorMsg(String downloadErrorMsg) {
		DownloadErrorMsg = downloadErrorMsg;
	}
	public String getInstallErrorMsg() {
		return InstallErrorMsg;
	}
	public void setInstallErrorMsg(String installErrorMsg) {
		InstallErrorMsg = installErrorMsg;
	}
	
	/**读取本地文件的包名和图标*/
	public void LoadLocalInfo(){
		// Unlike getLocal_PackageName, the text "null" counts as a name here. The parsed name is
		// copied to Server_PackageName even when parsing returns null.
		if( (Local_PackageName == null || Local_PackageName.equals("")) && LocalPath != null && LocalPath.equalsIgnoreCase("") == false){//包名为空，本地路径不为空
			Local_PackageName = ToolUtil.loadUninstallApkPKG(CrashHandler.getInstance().getApplicationContext(), LocalPath);
			Server_PackageName = Local_PackageName;
		}

		if( Local_icon == null && LocalPath != null && LocalPath.equalsIgnoreCase("") == false){//图标为空，本地路径不为空
			Local_icon = ToolUtil.loadUninstallApkIcon(CrashHandler.getInstance().getApplicationContext(), LocalPath);
		}
	}
	
	/**
	 * Stored per instance, not as a constant, because the constructor rewrites it into an absolute
	 * URL.
	 */
	@Expose
	@Transient
	private String BASE_URL = "/app/matching?modelId=303&version=FBSSJ&";
	@Expose
	@Transient
	private final String JSON_MD5 = "md5";
	@Expose
	@Transient
	private static final String JSON_VERSION = "version";
	@Expose
	@Transient
	private static final String JSON_URL = "url";
	@Expose
	@Transient
	private static final String JSON_SIZE = "size";
	@Expose
	@Transient
	private static final String JSON_NAME = "name";
	@Expose
	@Transient
	private static final String JSON_MATCH = "match";
	@Expose
	@Transient
	private final String JSON_APPID = "appid";
	@Expose
	@Transient
	private static final String JSON_ID = "id";
	@Expose
	@Transient
	private static final String JSON_LIST = "list";
	
	@Transient private long Speed = 0;

	public long getSpeed() {
		return Speed;
	}

	public void setSpeed(long speed) {
		Speed = speed;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FBSSoftInfo other = (FBSSoftInfo) obj;
		// Identity is SoftId alone, compared ignoring case. A null SoftId on this side never
		// equals another object, except the same reference.
		if (getSoftId() == null || ! getSoftId().equalsIgnoreCase(other.getSoftId()))
			return false;
		return true;
	}
	
	@Override
	public Object clone() {
		// The copy shares the lists, icons and bitmap with this object. No constructor runs, so
		// BASE_URL keeps its already-prefixed value. The copy is null only if super.clone throws.
		FBSSoftInfo copy = null;
		try{
			copy = (FBSSoftInfo)super.clone();   //浅复制  
		}catch(CloneNotSupportedException e) {  
		    e.printStackTrace();  
		}  
		return copy;    
	}
	
}
