/*
 * Plain holder for device identity, system and network details and a package list, with public
 * fields and no logic.
 */
package ryc.phone580.cn.phoneinfo;

import java.util.List;

public class MyPhoneInfo
{
	public String mIMEI;
	public String mIMSI;
	public String mPhoneNum;
	public int mSysVersion;
	public String mManufacturerName;
	public String mProductName;
	public String mModelName;
	public String mWifiMac;
	public String mOperatorName;
	
	public List<String> mPackageList;
}
