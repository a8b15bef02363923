package ryc.phone580.cn.UIInterface;

import ryc.phone580.cn.model.DataResult;

/**
 * Result of GetAddInfoThread: the ad list of one ad type.
 */
public interface OnAsynPostAddInfo {
	public void OnPostAdd(DataResult result);
}
