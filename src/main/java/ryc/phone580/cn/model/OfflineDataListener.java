/*
 * Callback for changes to local software data, tagged with an operation code.
 */
package ryc.phone580.cn.model;

import ryc.phone580.cn.Data.FBSSoftInfo;

/**
 *  本地数据修改的监听器
 */
public interface OfflineDataListener {
    public void OnDataChange(int operation, FBSSoftInfo softInfo, int status, String msg);
}
