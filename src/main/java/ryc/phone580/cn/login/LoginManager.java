/*
 * Logs a user in against a login service and keeps the current user, falling back to matching
 * stored users when no JSON reply arrives. The public login methods go through Login, which builds
 * the request URL and makes a blocking AQuery request. It then passes the reply to parsing, which
 * calls either analysisJson or ReLoginByDefaltUser. The attempt's credentials live in the mTemp
 * fields across these steps and are reset once a result is built, except that a rejected reply
 * resets only the staff name and an empty store of users resets none. Successful logins are saved
 * through LoginPrivious, the password only when remembered, and listeners hear of a change of
 * user; Init must run before listeners are added, since it creates the list.
 */
package ryc.phone580.cn.login;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.LoginResult;

public class LoginManager {
	private static LoginManager mInstance = null;
	private UserInfo mUserInfo = null;
	private AQuery mAqQuery;
	/**
	 * Set true by Login and cleared by parsing before any result is built; analysisJson saves the
	 * user only when it is false.
	 */
	private boolean mIsLoginning = false;
	private String mLoginUrl = "http://203.0.113.10:9000/fbsapi/api/user/login";
	private Context mContext;
	private boolean mIsInited = false;
	private boolean mIsNotification = true;
	/**
	 * Created in Init; mListennerLock guards additions, removals and the notification loops.
	 */
	private List<UserChangeListenner>  mListennerList;
	private List<Cookie> mCookieList;
	/**
	 * These hold the credentials of the current attempt, which the parsing steps read instead of
	 * receiving them as arguments.
	 */
	private String mTempPassword = "";
	private String mTempUsername = "";
	private String mTempUserSattfname = "";
	private Object mListennerLock = new Object();
	private boolean isRememberPW = false;
	/**
	 * True when the attempted user name differs from mUserInfo's; it is set only when a non-empty
	 * name is given, so an empty name keeps the previous value.
	 */
	private boolean isUserChange = false;
	//用户ID
	private String mDefaultUser = "163167";

	public String getDefaultUser() {
		return mDefaultUser;
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized LoginManager GetInstance()
	{
		if(mInstance == null)
		{
			mInstance = new LoginManager();
		}
		return mInstance;	
	}
	public void addListennerList(UserChangeListenner mListenner)
	{
		synchronized(mListennerLock)
		{
			mListennerList.add(mListenner);
		}
	}
	public void removeListennerList(UserChangeListenner mListenner)
	{
		synchronized(mListennerLock)
		{
			if(mListennerList.contains(mListenner))
			{
				mListennerList.remove(mListenner);
			}
		}
	}
	public void Init(Context context){
		mContext = context;
		LoginPrivious.Getinstence().Init(mContext);
		mAqQuery = new AQuery(mContext);
		mIsInited = true;
		mListennerList = new ArrayList<UserChangeListenner>();
	}
	
	/**
	 * Prefers the cached user. With none cached, it returns the stored logged-in user if that user
	 * has a non-empty password, without caching it. Otherwise it caches a blank UserInfo, after
	 * which the stored user is no longer consulted.
	 */
	public UserInfo getUserInfo()
	{
		if(mUserInfo == null)
		{
			if(LoginPrivious.Getinstence().getLoginedUser() != null && LoginPrivious.Getinstence().getLoginedUser().getPassword() != null && LoginPrivious.Getinstence().getLoginedUser().getPassword().length() > 0)
			{
				return LoginPrivious.Getinstence().getLoginedUser();
			}
			else
			{
				mUserInfo = new UserInfo();
			}
		}
		return mUserInfo;
	}
	// URL-encodes a query parameter value; null is kept as the text "null"
	private static String encodeParam(String value)
	{
		if(value == null)
		{
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	private LoginResult Login(String TempUsername ,String TempUserSattfname , String TempPassword ,int rTimeout , boolean isRememberPW , boolean isNotification)
	{
		LoginResult loginResult;
		// The URL is reloaded from the string resource on each call, so query parameters from an
		// earlier attempt are not appended twice.
		mLoginUrl = CrashHandler.getInstance().getApplicationContext().getString(ryc.phone580.cn.R.string.login_url);
		mIsLoginning = true;
		this.isRememberPW = isRememberPW;
		mIsNotification = isNotification;
		// A staff name is kept only when non-empty; otherwise the field keeps its previous value.
		if(TempUserSattfname!=null && TempUserSattfname.length()>0)
		{
			mTempUserSattfname = TempUserSattfname;
		}
		mTempUsername = TempUsername;
		mTempPassword = TempPassword;

		//判断是那个用户登录
		if(mTempUsername != null && mTempUsername.length() > 0)
		{
			if(mUserInfo != null && mTempUsername.equals(mUserInfo.getUserName())){
				isUserChange = false;
			}else{
				isUserChange = true;
			}
		}
		// Example: user a b with password x&y gives ?userName=a+b&password=x%26y; with a staff
		// name, userStaffName sits between them.
		if(mTempUserSattfname!=null && mTempUserSattfname.length()>0)
		mLoginUrl += "?userName="+encodeParam(TempUsername)+"&userStaffName=" +encodeParam(TempUserSattfname)+"&password="+encodeParam(TempPassword);
		else
		mLoginUrl += "?userName="+encodeParam(TempUsername)+"&password="+encodeParam(TempPassword);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.url(mLoginUrl).type(JSONObject.class);
		cb.header("accept", "application/json; charset=utf-8");
		AjaxCallback.setTimeout(5000);
		cb.timeout(5000);
		AQuery query = new AQuery(CrashHandler.getInstance().getApplicationContext());
		// sync blocks the calling thread until the reply or the 5000 ms timeout, so Login returns
		// a finished result.
		query.sync(cb);
		loginResult = parsing(cb.getResult(), cb.getStatus());
		return loginResult;
	}
	private LoginResult parsing(JSONObject json, AjaxStatus status)
	{
		// The in-progress flag is cleared before either branch; a reply with no JSON falls back to
		// matching stored users.
		mIsLoginning = false;
		if(json != null){
			 return analysisJson( json,status);
		}
		else{
			LoginResult result = ReLoginByDefaltUser(status);
			return result;
		}
	}
	public boolean isRememberPW() {

		return isRememberPW;
	}
	
	public AQuery getAqQuery()
	{
		return mAqQuery;
	}
	/**
	 * Matches the attempt against LoginPrivious's other users: the name case-insensitively and the
	 * password exactly, plus the staff user name case-insensitively when a staff name is set. With
	 * no stored users it fails with code -101. Otherwise the result carries the AjaxStatus code
	 * and no user info.
	 */
	private LoginResult ReLoginByDefaltUser(AjaxStatus status)
	{
			//从登录的用户遍历
		if(LoginPrivious.Getinstence().getOtherUsers() == null || LoginPrivious.Getinstence().getOtherUsers().size() <1)
		{
			return new LoginResult(false,null , -101);
		}
		boolean isUserExist = false;
		for (int i = 0; i < LoginPrivious.Getinstence().getOtherUsers().size(); i++)
		{
			UserInfo storedUser = LoginPrivious.Getinstence().getOtherUsers().get(i);
			if(mTempUserSattfname !=null && mTempUserSattfname.length() >= 1 )
			{
				if(storedUser.getPassword() != null && storedUser.getUserName().equalsIgnoreCase(mTempUsername) &&
						storedUser.getPassword().equals(mTempPassword) &&
						mTempUserSattfname.equalsIgnoreCase(storedUser.getmSattfUser()))
				{
					mUserInfo = storedUser;
					isUserExist = true;
					break;
				}
			}else
			{
				if(storedUser.getPassword() != null && storedUser.getUserName().equalsIgnoreCase(mTempUsername) &&
						storedUser.getPassword().equals(mTempPassword))
				{
					mUserInfo = storedUser;
					isUserExist = true;
					break;
				}
			}
		}

		if(isUserExist )
		{
			if(isRememberPW)
			{
				try {
					LoginPrivious.Getinstence().saveDaufalltUser(mUserInfo,mTempPassword);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else
			{
				try {
					LoginPrivious.Getinstence().saveDaufalltUser(mUserInfo,null);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Listeners are told only if LoginPrivious holds a logged-in user after the save, the
			// user changed, and notification was asked for.
			if(LoginPrivious.Getinstence().getLoginedUser() != null)
			{
				if(isUserChange && mIsNotification   )
				{
					synchronized(mListennerLock)
					{
						for(UserChangeListenner listenner : mListennerList)
						{
							listenner.OnUserChange(mUserInfo);
						}
					}
				}
			}
			mTempUsername = "";
			mTempPassword = "";
			mTempUserSattfname="";

			return new LoginResult(true,null , status.getCode());
		}
		else
		{
			mTempUsername = "";
			mTempPassword = "";
			mTempUserSattfname="";
			return new LoginResult(false,null , status.getCode());
		}
		
	}
	
	public  LoginResult analysisJson(JSONObject json, AjaxStatus status){
		LoginResult result = null;

		try{
			
			// A reply missing required fields gives a failed result with the status code, and a
			// JSONException while reading fields lands in the catch below.
			json = isDataAvailable(json);
			if(json == null)
			{ 
				mIsLoginning = false;
				mTempUserSattfname="";
				//未登陆
				result = new LoginResult(false,null ,status.getCode() );
			}
			else
			{
				mUserInfo=settingUserinfo(json);
		
				if(isUserChange && mIsNotification   )
				{
					//输出成功登陆的信息
					synchronized(mListennerLock)
					{
						for(UserChangeListenner listenner : mListennerList)
						{
							listenner.OnUserChange(mUserInfo);
						}
					}
				}
				
				// Reached through parsing, mIsLoginning is already false, so the save depends on
				// both temporary credentials being non-empty.
				if(!mIsLoginning && !mTempUsername.isEmpty() && !mTempPassword.isEmpty())
				{
					
					if(isRememberPW)
					{
						try {
							LoginPrivious.Getinstence().saveDaufalltUser(mUserInfo,mTempPassword);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else
					{
						try {
							LoginPrivious.Getinstence().saveDaufalltUser(mUserInfo,null);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				mTempUsername = "";
				mTempPassword = "";
				mTempUserSattfname="";
				result = new LoginResult(true, mUserInfo ,status.getCode() );
				
				
			}
		}catch (JSONException e) {
			mTempUsername = "";
			mTempPassword = "";
			mTempUserSattfname="";
			result = new LoginResult(false,null ,status.getCode());
		}

		return result;
}
	/**
	 * Accepts the reply only if success is "true" in any case, valueObject holds authToken and
	 * userInfo, and userInfo has a user with a channel. A null staff name also needs exUserInfo,
	 * and a non-empty one needs cpStaff. An empty staff name needs neither, so a missing
	 * exUserInfo then surfaces as a JSONException in settingUserinfo, which analysisJson turns
	 * into a failure.
	 */
	private JSONObject isDataAvailable(JSONObject json) throws JSONException{
		
		if( json.getString("success").equalsIgnoreCase("true") &&   !json.isNull("valueObject")){
			
			JSONObject valueObject = json.getJSONObject("valueObject");
			if(!valueObject.isNull("authToken") && !valueObject.isNull("userInfo"))
			{
				JSONObject userInfo = valueObject.getJSONObject("userInfo");
				if(userInfo.isNull("user") || userInfo.getJSONObject("user").isNull("channel")  ||
				((mTempUserSattfname==null)&&userInfo.isNull("exUserInfo") )||(mTempUserSattfname!=null &&  mTempUserSattfname.length()>0&&userInfo.isNull("cpStaff")))
				{
					return null;
				}else{	
					return valueObject;
				}
			}
		}
			return null;
				
}
	/**
	 * Maps valueObject into a new UserInfo, where staffCode becomes the user name and userName
	 * becomes the alias name. A staff login adds the mobile number and the cpStaff fields;
	 * otherwise the operator id comes from exUserInfo. A missing key throws JSONException.
	 */
	private UserInfo settingUserinfo(JSONObject json) throws JSONException{
		UserInfo userInfo = new UserInfo();
		userInfo.setmAuthToken(json.getString("authToken"));
		JSONObject userInfoJson = json.getJSONObject("userInfo");
		JSONObject userJson = userInfoJson.getJSONObject("user");
		userInfo.setUserName(userJson.getString("staffCode"));
		userInfo.setUserId(userJson.getString("fOperUserId"));
		userInfo.setAliasName(userJson.getString("userName"));
		userInfo.setLevChannelId(userJson.getString("channelId"));
		userInfo.setUserType(userJson.getString("userType"));
		userInfo.setmRegionId(userJson.getString("regionId"));
		userInfo.setEmail(userJson.getString("email"));
		userInfo.setmTreepath(userJson.getJSONObject("channel").getString("treePath"));
		if(mTempUserSattfname != null &&mTempUserSattfname.length()>0)
		{
			userInfo.setMoblie(  userJson.getString("mobile"));
		}
		if(mTempUserSattfname != null &&mTempUserSattfname.length() >= 1)
		{
			JSONObject cpStaffJson = userInfoJson.getJSONObject("cpStaff");
			userInfo.setmCpUserId(cpStaffJson.getString("cpUserId"));
			userInfo.setmSattfName(cpStaffJson.getString("staffName"));
			userInfo.setmSattfUser(cpStaffJson.getString("userName"));
			userInfo.setCpStaffId(cpStaffJson.getString("id"));
		}else
		{
			JSONObject exUserInfoJson = userInfoJson.getJSONObject("exUserInfo");
			userInfo.setOperUserId(exUserInfoJson.getString("operUserId"));
		}
		return userInfo;
	}
	
	/**
	 * Repeats the login of the in-memory user, or of the stored logged-in user when the in-memory
	 * one has no name, with the password remembered and listeners not notified. With neither user
	 * it fails with code 0 and an error string.
	 */
	public LoginResult getDataLogin(){
		UserInfo userinfo = new UserInfo();
		if(mUserInfo != null && mUserInfo.getUserName() != null && mUserInfo.getUserName().length() >0)
		{
			userinfo = mUserInfo;
		}
		else
			userinfo = LoginPrivious.Getinstence().getLoginedUser();
		if(userinfo == null ){
			LoginResult result = new  LoginResult(false,null, 0);
			result.setErrorString("没有用户登录信息");
			return result;
		}
		return Login(userinfo.getUserName(),userinfo.getmSattfUser(), userinfo.getPassword(), 8000, true ,false);
	}
	
	public LoginResult CommonLogin(String userName,String password, int rTimeout , boolean isRememberPW )
	{
		// Passes a null staff name, so the request carries no userStaffName and the staff name
		// field keeps its previous value.
		return Login(userName, null,password,rTimeout,isRememberPW,true);
	}
	public LoginResult StaffLogin(String TempUsername ,String TempUserSattfname , String TempPassword ,int rTimeout , boolean isRememberPW)
	{
		return Login(TempUsername, TempUserSattfname, TempPassword, rTimeout, isRememberPW,true);
	}
	/**
	 * 默认用户登录
	 */
	public LoginResult DefaultLogin()
	{
		// Delegates entirely to LoginPrivious and touches none of this class's state.
		LoginResult loginResult = LoginPrivious.Getinstence().DefaultLogin();
		return loginResult;
	}
}
