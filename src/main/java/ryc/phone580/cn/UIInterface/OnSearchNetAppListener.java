package ryc.phone580.cn.UIInterface;

import ryc.phone580.cn.model.DataResult;

/**
 * Result of SearchNetAppThread; null when no keyword was given.
 */
public interface OnSearchNetAppListener {
	public void OnPost(DataResult result);
}
