/*
 * Reports an upgrade's failure with a code and message, its success content, or byte progress.
 */
package ryc.phone580.cn.autoupgrade;

public interface AutoUpgradCallback {

	public void OnFailure(int faileCode, String defaultMsg);

	public void OnSuccess(String content);

	public void OnProgress(Long currentBytes, long totalBytes);

}
