/*
 * Holds the outcome of a login attempt: a success flag, the UserInfo and an error code, all set by
 * the constructor and changeable through setters. The error text is separate and stays null until
 * setErrorString is called. The constructor checks no field, so a failed result can still carry a
 * UserInfo.
 */
package ryc.phone580.cn.model;

import ryc.phone580.cn.login.UserInfo;

public class LoginResult {
    private boolean isSuc;
    private UserInfo userInfo;
    private int errorCode;

    public LoginResult(boolean IsSuc, UserInfo _userInfo, int _errorCode) {
        this.isSuc = IsSuc;
        this.errorCode = _errorCode;
        this.userInfo = _userInfo;
    }

    public boolean isIsSuc() {
        return isSuc;
    }

    public void setIsSuc(boolean isSuc) {
        this.isSuc = isSuc;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private String errorString;

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }
}
