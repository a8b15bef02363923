/*
 * Holds the outcome of a data operation: a success flag, an error code and message, lists of
 * changed software and package entries, and an untyped extra value. The setters do no checks.
 * errorMsg starts as an empty string, while the lists and args start null.
 */
package ryc.phone580.cn.model;

import java.util.List;

import ryc.phone580.cn.Data.FBSPackage;
import ryc.phone580.cn.Data.FBSSoftInfo;

public class DataResult {
	private boolean isSuc;
	private int errorCode;
	private String errorMsg ="";

	private List<FBSSoftInfo> changeList;
	private List<FBSPackage> changePackageList;
	/**
	 * Untyped, so callers must cast it back to whatever type was stored.
	 */
	private Object args;

	public List<FBSSoftInfo> getChangeList() {
		return changeList;
	}

	public void setChangeList(List<FBSSoftInfo> changeList) {
		this.changeList = changeList;
	}

	public List<FBSPackage> getChangePackageList() {
		return changePackageList;
	}

	public void setChangePackageList(List<FBSPackage> changePackageList) {
		this.changePackageList = changePackageList;
	}

	public boolean getIsSuc() {
		return isSuc;
	}

	public void setSuc(boolean isSuc) {
		this.isSuc = isSuc;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Object getArgs() {
		return args;
	}

	public void setArgs(Object args) {
		this.args = args;
	}

}
