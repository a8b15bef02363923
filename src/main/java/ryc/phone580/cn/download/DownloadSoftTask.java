/*
 * Fetches server data for one FBSSoftInfo and then downloads its APK, reporting each stage to a
 * DownloadCallback. The background step tries the data fetch up to three times. onPostExecute then
 * starts an asynchronous FinalHttp download whose callbacks verify the file and pass progress
 * through publishProgress into onProgressUpdate. The status field is shared by all these callbacks
 * and by Stop, and the download callbacks and progress updates stay silent once it is CANCEL. Stop
 * may be called before execution, during the fetch or during the download.
 */
package ryc.phone580.cn.download;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.core.AsyncTask;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.tools.Shell_Log;
import ryc.phone580.cn.tools.SizeUtil;
import ryc.phone580.cn.tools.ToolUtil;

public class DownloadSoftTask extends AsyncTask<Object, Long, Integer> {
    /**
     * These are the result codes from doInBackground and also values of status; CANCEL, FAIL and
     * GETDATAFAIL are the ones passed to OnFailure as failureStatus.
     */
    public static final int GETDATASUC = 0;
    public static final int GETDATAFAIL = 1;
    public static final int CANCEL = 2;
    public static final int SUCCESS = 3;
    public static final int FAIL = 4;
    public static final int DOWNLOADING = 5;
    /**
     * The negative states come before any result: WAITTING runs from construction until
     * onPreExecute, and GETTINGDATA lasts while the server data is fetched.
     */
    public static final int GETTINGDATA = -1;
    public static final int WAITTING = -2;
    private FBSSoftInfo softInfo;
    private DownloadCallback callback;
    private int status;
    /**
     * Only Stop sets this; the fetch loop checks it before each attempt, so a stop ends the
     * retries.
     */
    private boolean stopped = false;
    /**
     * Holds the byte count at the last reported progress, so OnProgress receives only the bytes
     * added since then; it starts at 0.
     */
    private long lastProgressBytes;
    /**
     * Stays null until onPostExecute starts a download; Stop uses it to halt the transfer.
     */
    private HttpHandler<File> downloadHandler;
@Override
protected  void onPreExecute() {
    // A Stop before execution has already set CANCEL, so the cancellation is reported here instead
    // of announcing the fetch.
    if (status == DownloadSoftTask.CANCEL) {
        if (callback != null)
            callback.OnFailure(softInfo,CANCEL,-1,"");
    } else {
        status = DownloadSoftTask.GETTINGDATA;
        if (callback != null)
            callback.OnGettingData(softInfo);
    }
}
    public DownloadSoftTask(FBSSoftInfo softInfo , DownloadCallback callback) {
        stopped = false;
        this.softInfo = softInfo;
        this.callback = callback;
        this.status = DownloadSoftTask.WAITTING;
    }

    @Override
    protected Integer doInBackground(Object... args) {

        // A task cancelled before it ran skips the fetch and hands CANCEL to onPostExecute, which
        // only records it.
        if (status == DownloadSoftTask.CANCEL) {
            return status;
        }
        FBSSoftInfo info = null;
        // With arguments (FBSSoftInfo, DownloadCallback), the fetch works on that info object and
        // the given callback replaces the constructor's one.
        if(args != null && args.length==2){
            info = (FBSSoftInfo)args[0];
            this.callback = (DownloadCallback)args[1];
        }

        // The soft id "-100" skips the server fetch and goes straight to the download step.
        if(info.getSoftId().equals("-100")){
            return DownloadSoftTask.GETDATASUC;
        }
        status = DownloadSoftTask.GETTINGDATA;
        int i, j = 3;
        boolean getDataSuc = false;
        // Makes up to three attempts; a failed getServerData moves on to the next one, and a
        // success ends the loop at once.
        for (i = 0; i < j; i++) {
            if (stopped)
                break;	//退出下载
            if (!info.getServerData()) {
                continue;   //获取失败继续3次
            }
            getDataSuc = true;
            break;          //跳出下载
        }
        // Stopping outranks the fetch outcome: a stop flagged during the loop returns CANCEL even
        // if the data was fetched.
        if (getDataSuc && !stopped) {
            return Integer.valueOf(DownloadSoftTask.GETDATASUC);
        } else if (!getDataSuc && !stopped) {
            return Integer.valueOf(DownloadSoftTask.GETDATAFAIL);
        } else {
            return Integer.valueOf(DownloadSoftTask.CANCEL);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The download starts only after a successful fetch on a task that was not cancelled in
        // the meantime.
        if (result == DownloadSoftTask.GETDATASUC && status != CANCEL)//不是正常中止的
        {
            if (softInfo.getAPK_URL() != null && !softInfo.getAPK_URL().isEmpty()) {

                status = DownloadSoftTask.DOWNLOADING;//开始下载
                FinalHttp fh = new FinalHttp();
                String defaultPath = ToolUtil.getDefaultAPKDownloadPath(CrashHandler.getInstance().getApplicationContext());;
                // The file is named by the package MD5 under the default APK folder, so an MD5 of
                // abc gives the default path followed by abc.apk; the path is stored on softInfo,
                // where verification finds it.
                String path = defaultPath + softInfo.getMD5() + ".apk";
                softInfo.setLocalPath(path);
                Shell_Log.d("DownloadTask",softInfo.getName() + ":开始下载");
                downloadHandler = fh.download(softInfo.getAPK_URL(), path, true, new AjaxCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object object) {
                        verifyDownloadedFile((File)object);
                    }
                    public void verifyDownloadedFile(File object)
                    {
                        // Verification runs only when the task is not cancelled and a callback
                        // exists; otherwise status stays DOWNLOADING.
                        if (status != DownloadSoftTask.CANCEL && callback != null) {
                            // checkExist decides between success and failure; on success, the
                            // reported size is the downloaded file's length formatted by SizeUtil.
                            if(softInfo.checkExist() )
                            {
                                status = DownloadSoftTask.SUCCESS;
                                softInfo.setLocal_FileSize(SizeUtil.SizeFormat(object.length()));
                                callback.OnSuccess(softInfo);
                            }
                            else
                            {
                                status = DownloadSoftTask.FAIL;
                                // A file that fails the check is deleted before FAIL is reported
                                // with error code 1.
                                File file=new File(softInfo.getLocalPath());
                                if(file!=null && file.exists()) file.delete();
                                callback.OnFailure(softInfo, DownloadSoftTask.FAIL,1, "较验安装包MD5失败");
                            }
                        }
                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Shell_Log.d("DownloadTask",softInfo.getName() + ":onFailure");
                        // Transfer errors pass on the library's error number and message
                        // unchanged, unless the task was cancelled.
                        if (status != DownloadSoftTask.CANCEL) {
                            status = DownloadSoftTask.FAIL;
                            if (callback != null)
                                callback.OnFailure(softInfo, DownloadSoftTask.FAIL,errorNo, strMsg);
                        }
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        Shell_Log.d("DownloadTask","onLoading" + (int) (((float) current / count) * 100) + " Status=" + status);
                        // Progress is dropped once the task is cancelled or has succeeded.
                        if(status != DownloadSoftTask.CANCEL && status != DownloadSoftTask.SUCCESS)
                            DownloadSoftTask.this.publishProgress(count, current);
                    }
                });
            } else {
                // A null or empty APK URL fails at once with code -1, and no download is started.
                status = DownloadSoftTask.FAIL;
                if (callback != null)
                    callback.OnFailure(softInfo, DownloadSoftTask.FAIL,-1, "下载地址不对");
            }
        } else if (result == DownloadSoftTask.GETDATAFAIL) {
            // The fetch-failure result becomes both the status and the failureStatus, with error
            // code 0.
            status = DownloadSoftTask.GETDATAFAIL;
            if (callback != null)
                callback.OnFailure(softInfo, result,0, "");
        } else if (result == DownloadSoftTask.CANCEL) {
            status = DownloadSoftTask.CANCEL;
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // FAIL is filtered here as well, so updates queued before a failure are not reported after
        // it.
        if (status != DownloadSoftTask.CANCEL && status!= DownloadSoftTask.SUCCESS && status != DownloadSoftTask.FAIL) {
            long count = values[0];
            long current = values[1];
            // Worked example with count 2000: a first update at 500 gives 25% and 500 bytes, and a
            // next one at 1200 gives 60% and 700 bytes.
            int progress = (int) (((float) current / count) * 100);
            if (callback != null) {
                callback.OnProgress(softInfo , progress, current - lastProgressBytes);
                lastProgressBytes = current;
            }
        }
    }

    public int getTaskStatus() {
        return status;
    }

    /**
     * Overwrites the shared status without the side effects of Stop; setting CANCEL here silences
     * later callbacks but neither stops the fetch loop nor halts a running download.
     */
    public void setTaskStatus(int status) {
        this.status = status;
    }

    public void Stop()
    {
        Shell_Log.d("DownloadTask","Stop" + softInfo.getName());
        // A finished or already cancelled task is left alone, so repeated Stop calls report the
        // cancellation only once.
        if(status != DownloadSoftTask.SUCCESS && status != DownloadSoftTask.CANCEL) //修改cancel状态
        {
            // Both flags are needed: stopped ends the fetch retries, while CANCEL silences the
            // download callbacks and onPostExecute.
            stopped = true;
            status = DownloadSoftTask.CANCEL;
            if(this.downloadHandler != null)
                this.downloadHandler.stop();
            if(callback != null)
                callback.OnFailure(softInfo,DownloadSoftTask.CANCEL,0,"");
        }
    }
}
