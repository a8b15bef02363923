/*
 * Collects the outcome of app installs as colon-separated app id lists and saves them as one
 * LocalOrder row. Callers pass the package names already on the device, call AddInstalledInfo once
 * per app, then call SubmitOrderToSql. SubmitOrderToSql fills in device and user fields and
 * inserts the row through OrderSQLiteOperater. A successful install whose package was already
 * present counts as a repeat, not a success.
 */
package ryc.phone580.cn.OrderSqlite;

import java.util.List;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.login.LoginManager;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.SoftManager;
import ryc.phone580.cn.tools.Shell_Log;

public class InstallBusiness {

	/**
	 * Package names known before installing. If null, no successful install is counted as a
	 * repeat.
	 */
	private List<String> packageNames;
	/**
	 * Each list stays null until its first id. An empty category is therefore never written, and
	 * LocalOrder keeps its default empty string for it.
	 */
	private String failApps;
	private String succeedApps;
	private String repeatApps;
	private LocalOrder localOrder;

	public InstallBusiness(List<String> installedPackageNames) {
		failApps = null;
		succeedApps = null;
		repeatApps = null;
		packageNames = installedPackageNames;
	}

	public void AddInstalledInfo(FBSSoftInfo softInfo,boolean succeeded){
		
		if(succeeded){
			if(packageNames!=null&&packageNames.contains(softInfo.getLocal_PackageName())){
				appendRepeatApp(softInfo.getAppId());
			}else{
				appendSucceedApp(softInfo.getAppId());
			}
		}else{
			appendFailApp(softInfo.getAppId());
		}		
	}

	/**
	 * Null ids are skipped. Ids are joined with ":", so "12" then "34" gives "12:34". Duplicates
	 * are kept.
	 */
	private void appendFailApp(String appId) {
		if (appId != null) {
			if (failApps == null) {
				failApps = appId;
			} else {
				failApps += ":" + appId;
			}
		}
	}

	/**
	 * Same joining rule as appendFailApp.
	 */
	private void appendSucceedApp(String appId) {
		if (appId != null) {
			if (succeedApps == null) {
				succeedApps = appId;
			} else {
				succeedApps += ":" + appId;
			}
		}
	}

	private void appendRepeatApp(String appId) {
		if (appId != null) {
			if (repeatApps == null) {
				repeatApps = appId;
			} else {
				repeatApps += ":" + appId;
			}
		}
	}

	public void SubmitOrderToSql() {
		try {
			localOrder = new LocalOrder();
			String imei = SoftManager.getInstance().getIMEI(CrashHandler.getInstance().getApplicationContext());
			String imsi = SoftManager.getInstance().getIMSI(CrashHandler.getInstance().getApplicationContext());
			String mac = SoftManager.getInstance().getWifiMac(CrashHandler.getInstance().getApplicationContext());
			String sysVersion = String.valueOf(SoftManager.getInstance().getSysVersion());
			
			// IMEI is set only when it was read. IMSI and MAC are set even when null.
			if(imei!=null){
				 localOrder.setIMEI(imei);
			}
			
			localOrder.setIMSI(imsi);
			localOrder.setMOBILE_MAC_ADDR(mac);
			localOrder.setCURR_SYSTEM_VERSION(sysVersion);	
			// Without a logged-in user, the operator falls back to the default user and the
			// customer name to "RYC". SUB_OPER_USER_ID, LEV_CHANNEL_ID and REMARK stay unset.
			if(LoginManager.GetInstance().getUserInfo()!=null)
			{
				localOrder.setOPER_USER_ID(LoginManager.GetInstance().getUserInfo().getUserId());
				localOrder.setSUB_OPER_USER_ID(LoginManager.GetInstance().getUserInfo().getCpStaffId());
				localOrder.setLEV_CHANNEL_ID(LoginManager.GetInstance().getUserInfo().getLevChannelId());
				localOrder.setREMARK(LoginManager.GetInstance().getUserInfo().getRemark());
				localOrder.setCUST_NAME(LoginManager.GetInstance().getUserInfo().getUserName());
			}else
			{
				localOrder.setOPER_USER_ID(LoginManager.GetInstance().getDefaultUser());
				localOrder.setCUST_NAME("RYC");
			}	
			if (failApps!=null) {
				localOrder.setFAIL_APPS(failApps);			
			}
			if (repeatApps != null) {
				localOrder.setREPEAT_APPS(repeatApps);
			}
			if(succeedApps!=null){
				localOrder.setSUCCEE_APPS(succeedApps);
			}
			OrderSQLiteOperater.GetInstance().InsertOrder(localOrder);		
		} catch (Exception e) {
			if (e != null) {
				Shell_Log.d("Mobile subOrder", e.getMessage());
			}
		}
	}
}
