/*
 * One row of the myOrder table, mapped through afinal's annotations, describing one install order:
 * device identifiers, operator and customer, payment fields, app result lists and dates. The
 * constructor stamps the local time and a product version. Several columns start with fixed
 * defaults. All other members are plain getter and setter pairs with no checks.
 */
package ryc.phone580.cn.OrderSqlite;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.sql.Date;
import java.text.SimpleDateFormat;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.tools.Shell_Log;

@Table(name="myOrder")
public class LocalOrder {

	public LocalOrder() {
		// The device's current time at construction, formatted as yyyy-MM-dd HH:mm:ss on a 24-hour
		// clock in the default time zone.
		this.setLOCAL_DATE(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis())));
		PackageManager packageManager = CrashHandler.getInstance().getApplicationContext().getPackageManager();
		try {
			// The lookup only confirms that the app's own package exists. The stored version is
			// the constant "1.0.1", not a value read from packageInfo. If the lookup throws,
			// PROD_RUN_VERSION stays null.
			PackageInfo packageInfo = packageManager.getPackageInfo(CrashHandler.getInstance().getApplicationContext().getPackageName(), 0);
			if(packageInfo!=null)
			{
				this.setPROD_RUN_VERSION("1.0.1");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Shell_Log.d("zou", "2");
			e.printStackTrace();
		}
	}
	@Id
	private int ID;
	
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	private String WORK_ORDER_ID;

	public String getWORK_ORDER_ID() {
		return WORK_ORDER_ID;
	}

	public void setWORK_ORDER_ID(String wORK_ORDER_ID) {
		WORK_ORDER_ID = wORK_ORDER_ID;
	}

	private String CUST_NO;

	public String getCUST_NO() {
		return CUST_NO;
	}

	public void setCUST_NO(String cUST_NO) {
		CUST_NO = cUST_NO;
	}

	private String CUST_NAME;

	public String getCUST_NAME() {
		return CUST_NAME;
	}

	public void setCUST_NAME(String cUST_NAME) {
		CUST_NAME = cUST_NAME;
	}

	private String PAY_NO;

	public String getPAY_NO() {
		return PAY_NO;
	}

	public void setPAY_NO(String pAY_NO) {
		PAY_NO = pAY_NO;
	}

	/**
	 * Every order starts with this value unless setSERVICE_ID changes it. InstallBusiness does not
	 * change it.
	 */
	private String SERVICE_ID = "3";

	public String getSERVICE_ID() {
		return SERVICE_ID;
	}

	public void setSERVICE_ID(String sERVICE_ID) {
		SERVICE_ID = sERVICE_ID;
	}

	private String PAY_METHOD;

	public String getPAY_METHOD() {
		return PAY_METHOD;
	}

	public void setPAY_METHOD(String pAY_METHOD) {
		PAY_METHOD = pAY_METHOD;
	}

	/**
	 * PAY_RATE, IS_MONTH_CYCLE, IS_OFFLINE_ORDER and IS_LOCAL_DATE_ERROR are ints, so they are 0
	 * unless set.
	 */
	private int PAY_RATE;

	public int getPAY_RATE() {
		return PAY_RATE;
	}

	public void setPAY_RATE(int pAY_RATE) {
		PAY_RATE = pAY_RATE;
	}

	private int IS_MONTH_CYCLE;

	public int getIS_MONTH_CYCLE() {
		return IS_MONTH_CYCLE;
	}

	public void setIS_MONTH_CYCLE(int iS_MONTH_CYCLE) {
		IS_MONTH_CYCLE = iS_MONTH_CYCLE;
	}

	private String REMARK;

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String rEMARK) {
		REMARK = rEMARK;
	}

	private String OPER_USER_ID;

	public String getOPER_USER_ID() {
		return OPER_USER_ID;
	}

	public void setOPER_USER_ID(String oPER_USER_ID) {
		OPER_USER_ID = oPER_USER_ID;
	}

	/**
	 * Fixed default, like SERVICE_ID.
	 */
	private String MODEL_ID = "187";

	public String getMODEL_ID() {
		return MODEL_ID;
	}

	public void setMODEL_ID(String mODEL_ID) {
		MODEL_ID = mODEL_ID;
	}

	/**
	 * Stays null when InstallBusiness could not read the IMEI.
	 */
	private String IMEI;
	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	private String CURR_SYSTEM_VERSION;

	public String getCURR_SYSTEM_VERSION() {
		return CURR_SYSTEM_VERSION;
	}

	public void setCURR_SYSTEM_VERSION(String cURR_SYSTEM_VERSION) {
		CURR_SYSTEM_VERSION = cURR_SYSTEM_VERSION;
	}

	/**
	 * Fixed default naming the platform.
	 */
	private String RUN_OPER_SYSTEM = "android";

	public String getRUN_OPER_SYSTEM() {
		return RUN_OPER_SYSTEM;
	}

	public void setRUN_OPER_SYSTEM(String rUN_OPER_SYSTEM) {
		RUN_OPER_SYSTEM = rUN_OPER_SYSTEM;
	}

	private int IS_OFFLINE_ORDER;

	public int getIS_OFFLINE_ORDER() {
		return IS_OFFLINE_ORDER;
	}

	public void setIS_OFFLINE_ORDER(int iS_OFFLINE_ORDER) {
		IS_OFFLINE_ORDER = iS_OFFLINE_ORDER;
	}

	/**
	 * Always filled by the constructor, so it records when the object was built, not when it was
	 * saved.
	 */
	private String LOCAL_DATE;

	public String getLOCAL_DATE() {
		return LOCAL_DATE;
	}

	public void setLOCAL_DATE(String lOCAL_DATE) {
		LOCAL_DATE = lOCAL_DATE;
	}

	private int IS_LOCAL_DATE_ERROR;

	public int getIS_LOCAL_DATE_ERROR() {
		return IS_LOCAL_DATE_ERROR;
	}

	public void setIS_LOCAL_DATE_ERROR(int iS_LOCAL_DATE_ERROR) {
		IS_LOCAL_DATE_ERROR = iS_LOCAL_DATE_ERROR;
	}

	private String SUB_OPER_USER_ID;

	public String getSUB_OPER_USER_ID() {
		return SUB_OPER_USER_ID;
	}

	public void setSUB_OPER_USER_ID(String sUB_OPER_USER_ID) {
		SUB_OPER_USER_ID = sUB_OPER_USER_ID;
	}

	/**
	 * Fixed default, kept unless setCLIENT_TYPE is called.
	 */
	private String CLIENT_TYPE = "RYC";

	public String getCLIENT_TYPE() {
		return CLIENT_TYPE;
	}

	public void setCLIENT_TYPE(String cLIENT_TYPE) {
		CLIENT_TYPE = cLIENT_TYPE;
	}

	private String MOBILE_MAC_ADDR;

	public String getMOBILE_MAC_ADDR() {
		return MOBILE_MAC_ADDR;
	}

	public void setMOBILE_MAC_ADDR(String mOBILE_MAC_ADDR) {
		MOBILE_MAC_ADDR = mOBILE_MAC_ADDR;
	}

	private String MOBILE_INST_ID;

	public String getMOBILE_INST_ID() {
		return MOBILE_INST_ID;
	}

	public void setMOBILE_INST_ID(String mOBILE_INST_ID) {
		MOBILE_INST_ID = mOBILE_INST_ID;
	}

	private String LEV_CHANNEL_ID;

	public String getLEV_CHANNEL_ID() {
		return LEV_CHANNEL_ID;
	}

	public void setLEV_CHANNEL_ID(String lEV_CHANNEL_ID) {
		LEV_CHANNEL_ID = lEV_CHANNEL_ID;
	}

	private String IMSI;

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}

	private String MOBILE_NUM;

	public String getMOBILE_NUM() {
		return MOBILE_NUM;
	}

	public void setMOBILE_NUM(String mOBILE_NUM) {
		MOBILE_NUM = mOBILE_NUM;
	}

	private String CLIENT_IP;

	public String getCLIENT_IP() {
		return CLIENT_IP;
	}

	public void setCLIENT_IP(String cLIENT_IP) {
		CLIENT_IP = cLIENT_IP;
	}

	private String CLIENT_MAC;

	public String getCLIENT_MAC() {
		return CLIENT_MAC;
	}

	public void setCLIENT_MAC(String cLIENT_MAC) {
		CLIENT_MAC = cLIENT_MAC;
	}

	/**
	 * Set only by the constructor, and only when the package lookup succeeds.
	 */
	private String PROD_RUN_VERSION;

	public String getPROD_RUN_VERSION() {
		return PROD_RUN_VERSION;
	}

	public void setPROD_RUN_VERSION(String pROD_RUN_VERSION) {
		PROD_RUN_VERSION = pROD_RUN_VERSION;
	}

	/**
	 * SUCCEE_APPS, FAIL_APPS and REPEAT_APPS default to empty strings rather than null, so a
	 * category with no apps is stored as empty. InstallBusiness overwrites each one only when it
	 * collected at least one id, and the ids inside are colon-separated.
	 */
	private String SUCCEE_APPS = "";

	public String getSUCCEE_APPS() {
		return SUCCEE_APPS;
	}

	public void setSUCCEE_APPS(String sUCCEE_APPS) {
		SUCCEE_APPS = sUCCEE_APPS;
	}

	private String FAIL_APPS = "";

	public String getFAIL_APPS() {
		return FAIL_APPS;
	}

	public void setFAIL_APPS(String fAIL_APPS) {
		FAIL_APPS = fAIL_APPS;
	}

	private String REPEAT_APPS = "";

	public String getREPEAT_APPS() {
		return REPEAT_APPS;
	}

	public void setREPEAT_APPS(String rEPEAT_APPS) {
		REPEAT_APPS = rEPEAT_APPS;
	}

	/**
	 * Has no default and is not set by the constructor or by InstallBusiness.
	 */
	private String COMMIT_LOCAL_DATE;

	public String getCOMMIT_LOCAL_DATE() {
		return COMMIT_LOCAL_DATE;
	}

	public void setCOMMIT_LOCAL_DATE(String cOMMIT_LOCAL_DATE) {
		COMMIT_LOCAL_DATE = cOMMIT_LOCAL_DATE;
	}
}
