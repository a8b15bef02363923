/*
 * Callback contract that receives the software entry whose APK was removed.
 */
package ryc.phone580.cn.model;

import ryc.phone580.cn.Data.FBSSoftInfo;

public interface APKdeleteListener {
	
	
	/**
	 * 删除APK回调事件
	 * */
	public void OnRemove(FBSSoftInfo softInfo);

}
