package ryc.phone580.cn.UIInterface;

import ryc.phone580.cn.model.OnlinePackageList;
import ryc.phone580.cn.model.OnlineSoftList;

/**
 * Results of GetNetInfoThread: a soft list, or a package list for type 1000.
 */
public interface OnGetNetInfoListener {
	public void OnPostApp(OnlineSoftList result, boolean isSuccess);

	public void OnPostPackage(OnlinePackageList result, boolean isSuccess);
}
