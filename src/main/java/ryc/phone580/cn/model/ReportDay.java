/*
 * Holds one row of the daily report: a date and five install-related figures, all kept as strings.
 * ServiceManager fills lists of these from parsed server responses.
 */
package ryc.phone580.cn.model;

public class ReportDay {
	
	
	/**
	 * Values are stored as text exactly as set and are never converted or checked, so callers that
	 * need numbers must parse them.
	 */
	private String mDate;
	private String mSuccessInstall;
	private String mNewInstall;
	private String mFirstInstall;
	private String mSecondInstall;
	private String mUpgradeApp;
	
	
	public void setmDate(String mDate) {
		this.mDate = mDate;
	}
	public String getmDate() {
		return mDate;
	}
	public void setmSuccessInstall(String mSuccessInstall) {
		this.mSuccessInstall = mSuccessInstall;
	}
	public String getmSuccessInstall() {
		return mSuccessInstall;
	}
	public void setmNewInstall(String mNewInstall) {
		this.mNewInstall = mNewInstall;
	}
	public String getmNewInstall() {
		return mNewInstall;
	}
	public void setmFirstInstall(String mFirstInstall) {
		this.mFirstInstall = mFirstInstall;
	}
	public String getmFirstInstall() {
		return mFirstInstall;
	}
	public void setmSecondInstall(String mSecondInstall) {
		this.mSecondInstall = mSecondInstall;
	}
	public String getmSecondInstall() {
		return mSecondInstall;
	}
	public void setmUpgradeApp(String mUpgradeApp) {
		this.mUpgradeApp = mUpgradeApp;
	}
	public String getmUpgradeApp() {
		return mUpgradeApp;
	}
	


}
