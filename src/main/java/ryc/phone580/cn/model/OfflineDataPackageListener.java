/*
 * Like OfflineDataListener, but each change also names the FBSPackage involved.
 */
package ryc.phone580.cn.model;

import ryc.phone580.cn.Data.FBSPackage;
import ryc.phone580.cn.Data.FBSSoftInfo;

/**
 * 本地数据修改的监听器
 */
public interface OfflineDataPackageListener {
    public void OnDataChange(int operation, FBSPackage fbsPackage, FBSSoftInfo softInfo, int status, String msg);
}
