/*
 * Receives the stages of one software download for an FBSSoftInfo: data fetching and its failure,
 * byte progress, success, and failure or cancellation.
 */
package ryc.phone580.cn.download;

import ryc.phone580.cn.Data.FBSSoftInfo;

public interface DownloadCallback {
    void OnGetDataFailure(FBSSoftInfo softInfo);

    void OnSuccess(FBSSoftInfo softInfo);

    void OnFailure(FBSSoftInfo softInfo , int failureStatus, int errorCode, String msg);

    void OnProgress(FBSSoftInfo softInfo , int progress, long current);

    void OnGettingData(FBSSoftInfo softInfo);
}
