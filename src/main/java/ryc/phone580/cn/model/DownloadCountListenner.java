/*
 * Callback that receives an integer download count.
 */
package ryc.phone580.cn.model;

public interface DownloadCountListenner {
	public void OnCount(int downloadCount);
}
