package ryc.phone580.cn.login;

import java.io.Serializable;

/**
 * A logged-in user as the login server describes it; LoginPrivious stores it with its password
 * when that is remembered.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String password;
	private String aliasName;
	private String userId;
	private String userType;
	private String email;
	private String moblie;
	private String levChannelId;
	private String cpStaffId;
	private String operUserId;
	private String remark;
	private String mRegionId;
	private String mAuthToken;
	private String mTreepath;
	private String mCpUserId;
	//员工姓名
	private String mSattfName;
	//员工账号
	private String mSattfUser;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getAliasName() {
		return aliasName;
	}
	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMoblie() {
		return moblie;
	}
	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}
	public String getLevChannelId() {
		return levChannelId;
	}
	public void setLevChannelId(String levChannelId) {
		this.levChannelId = levChannelId;
	}
	public String getCpStaffId() {
		return cpStaffId;
	}
	public void setCpStaffId(String cpStaffId) {
		this.cpStaffId = cpStaffId;
	}
	public void setOperUserId(String operUserId) {
		this.operUserId = operUserId;
	}
	public String getRemark() {
		return remark;
	}
	public String getmRegionId() {
		return mRegionId;
	}
	public void setmRegionId(String mRegionId) {
		this.mRegionId = mRegionId;
	}
	public String getmAuthToken() {
		return mAuthToken;
	}
	public void setmAuthToken(String mAuthToken) {
		this.mAuthToken = mAuthToken;
	}
	public void setmTreepath(String mTreepath) {
		this.mTreepath = mTreepath;
	}
	public void setmCpUserId(String mCpUserId) {
		this.mCpUserId = mCpUserId;
	}
	public String getmSattfName() {
		return mSattfName;
	}
	public void setmSattfName(String mSattfName) {
		this.mSattfName = mSattfName;
	}
	public String getmSattfUser() {
		return mSattfUser;
	}
	public void setmSattfUser(String mSattfUser) {
		this.mSattfUser = mSattfUser;
	}
}
