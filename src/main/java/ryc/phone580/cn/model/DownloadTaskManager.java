/*
 * Shared manager that runs software downloads on a two-thread pool, tracks each app by SoftId and
 * passes task progress on to registered listeners. addTask builds one DownloadSoftTask per SoftId
 * and keeps it in taskMap. It keeps the app record in softInfoMap, which is in insertion order,
 * and passes itself to the task as the callback. The On* methods then set the record's status and
 * forward it to every DownloadListener. taskCount goes up with each started task and down, never
 * below zero, on success, failure or data failure, and each change is pushed to the count
 * listeners. Init must supply a Context before any call that checks Wi-Fi or shows a toast.
 */
package ryc.phone580.cn.model;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.OrderSqlite.InstallBusiness;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.download.DownloadCallback;
import ryc.phone580.cn.download.DownloadSoftTask;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;
import ryc.phone580.cn.tools.Shell_Log;
import ryc.phone580.cn.tools.SystemUtil;

/**
 * 描述：下载
 *
 */
public class DownloadTaskManager implements DownloadCallback {
    /**
     * 最大Task数
     */
    private static int threadPoolSize = 2;
    /**
     * Copies of the Wi-Fi-only and auto-install settings. Each is read again from
     * RYCSettingConfigOperator right before it is used, so the stored value only matters within
     * one call.
     */
    private static boolean wifiOn;
    private static boolean loadOn;
    /**
     * 下载线程池的线程工厂
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        // Numbers threads from 1, so pool threads are named FBShttp #1, FBShttp #2 and so on.
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FBShttp #" + threadCounter.getAndIncrement());
            // MIN_PRIORITY + 1 is 2 on Java's 1 to 10 scale, which puts download threads below
            // normal-priority threads.
            thread.setPriority(Thread.MIN_PRIORITY + 1);
            return thread;
        }
    };
    private static DownloadTaskManager instance;
    /**
     * Static fields are set up in textual order, so this line must stay below threadPoolSize and
     * threadFactory. If it moved above them, it would see a size of 0 and a null factory, and
     * newFixedThreadPool would throw. The size is read once here, so changing threadPoolSize later
     * does not resize the pool.
     */
    private static final Executor executor = Executors.newFixedThreadPool(threadPoolSize, threadFactory);

    /**
     * Creates the instance on first call. Destroy sets it back to null, so the next call builds a
     * fresh manager with empty maps and no listeners.
     */
    public static DownloadTaskManager getInstance() {
        if (null == instance) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    private Context context;

    /**
     * Stores the Context used for Wi-Fi checks and for the toast in addTask. It must be set before
     * addTask, refreshTaskManager or getTaskMap run.
     */
    public void Init(Context _context) {
        this.context = _context;
    }

    /**
     * When Wi-Fi is unavailable, marks every record that is downloading or fetching data as
     * waiting. Only the status field changes: running tasks are not stopped and no listener is
     * told.
     */
    public void refreshTaskManager() {
        if (!SystemUtil.isWifiAvailable(context)) {
            for (Map.Entry<String, FBSSoftInfo> entry : softInfoMap.entrySet()) {
                FBSSoftInfo taskInfo = entry.getValue();
                int taskState = taskInfo.getStatus();
                if (taskState == TaskStatus.DOWNLOADING
                        || taskState == TaskStatus.GETTINGDATA) {
                    //正在下载的暂停
                    taskInfo.setStatus(TaskStatus.WAITTING_FOR_DOWNLOAD);

                }
            }
        }
    }

    private List<DownloadCountListenner> countListenners = new ArrayList<DownloadCountListenner>();

    /**
     * 用于管理下载任务的Map
     */
    private Map<String, DownloadSoftTask> taskMap = new HashMap<String, DownloadSoftTask>();
    /**
     * 下载状态监听器
     */
    private List<DownloadListener> listeners = new ArrayList<DownloadListener>();

    /**
     * 用于管理下载软件的Map
     */
    private Map<String, FBSSoftInfo> softInfoMap = new LinkedHashMap<String, FBSSoftInfo>();

    /**
     * Total reported to count listeners. addTask adds one per started task, OnSuccess, OnFailure
     * and OnGetDataFailure take one off with a floor of 0, and RemoveAll resets it.
     */
    private int taskCount = 0;

    public int getTaskCount() {
        return taskCount;
    }

    public void addListenner(DownloadListener listenner) {
        // Duplicates are rejected by an equals check, so registering the same listener twice still
        // gives one callback per event.
        if (!listeners.contains(listenner)) {
            listeners.add(listenner);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it decide who receives callbacks.
     */
    public List<DownloadListener> getListennerList() {
        return listeners;
    }

    public void removeListenner(DownloadListener listenner) {
        if (listeners.contains(listenner)) {
            listeners.remove(listenner);
        }
    }

    public void addCountListenner(DownloadCountListenner _listenner) {
        if (!countListenners.contains(_listenner)) {
            countListenners.add(_listenner);
        }
    }

    public void removeCountListenner(DownloadCountListenner _listenner) {
        if (countListenners.contains(_listenner)) {
            countListenners.remove(_listenner);
        }
    }

    private DownloadTaskManager() {

    }

    /**
     * Passes the record through SoftInfoFactory.Create_SoftInfo and queues whatever instance that
     * returns.
     */
    public void addUpdateTask(FBSSoftInfo fbsSoftInfo) {
        addTask(SoftInfoFactory.Create_SoftInfo(fbsSoftInfo));
    }

    public void addTask(FBSSoftInfo fbsSoftInfo) {
        FBSSoftInfo softInfo = null;
        // If the factory already holds a record with this SoftId, that instance replaces the
        // argument, so every status set below lands on the registered instance rather than on the
        // caller's object.
        fbsSoftInfo = (softInfo = SoftInfoFactory.getSoftInfoBySoftId(fbsSoftInfo.getSoftId())) == null ? fbsSoftInfo : softInfo;
        wifiOn = RYCSettingConfigOperator.GetInstance().isWifiOn();
        // With the Wi-Fi-only setting on and no Wi-Fi, the request is refused with a toast and
        // nothing is stored or started.
        if (wifiOn && !SystemUtil.isWifiAvailable(context)) {
            Toast.makeText(context, "当前wifi未连接", Toast.LENGTH_SHORT).show();
        } else {
            // The first record stored for a SoftId is kept; a later add with the same SoftId does
            // not replace it.
            if (!softInfoMap.containsKey(fbsSoftInfo.getSoftId())) {
                softInfoMap.put(fbsSoftInfo.getSoftId(), fbsSoftInfo);
            }

            if (!taskMap.containsKey(fbsSoftInfo.getSoftId())) {//是否有下载任务，没有、直接新添加一个
                // The record is marked waiting and listeners are told before the task is handed to
                // the pool, so the waiting notice goes out before any status the task itself
                // reports.
                DownloadSoftTask task = new DownloadSoftTask(fbsSoftInfo, this);
                fbsSoftInfo.setStatus(TaskStatus.WAITTING_FOR_DOWNLOAD);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.WAITTING_FOR_DOWNLOAD, 0, -1, "");
                }
                taskMap.put(fbsSoftInfo.getSoftId(), task);
                task.executeOnExecutor(executor, fbsSoftInfo, DownloadTaskManager.this);
                // Each started task adds one and every count listener gets the new total. For
                // example, two adds with no finishes give OnCount(1) and then OnCount(2).
                taskCount++;
                for (DownloadCountListenner countListenner : countListenners) {
                    countListenner.OnCount(taskCount);
                }
                Shell_Log.d("download", fbsSoftInfo.getName() + "TaskCount:ADD2" + taskCount);
            } else {
                // A task already exists for this SoftId. If the record's status is NOT_DOWNLOAD,
                // as Remove leaves it, the old task is marked CANCEL so the check below replaces
                // it. A task in any other state than the three below is left alone and the call
                // does nothing.
                DownloadSoftTask task = taskMap.get(fbsSoftInfo.getSoftId());
                if (fbsSoftInfo.getStatus() == TaskStatus.NOT_DOWNLOAD) {
                    task.setTaskStatus(DownloadSoftTask.CANCEL);
                }
                if (task.getTaskStatus() == DownloadSoftTask.CANCEL ||
                        task.getTaskStatus() == DownloadSoftTask.FAIL ||
                        task.getTaskStatus() == DownloadSoftTask.GETDATAFAIL) {//按任务状态重新创建任务
                    // The old task is dropped and a new one is built for the same record. The
                    // steps match the fresh-task branch above, including the count increase.
                    taskMap.remove(fbsSoftInfo.getSoftId());
                    DownloadSoftTask newTask = new DownloadSoftTask(fbsSoftInfo, this);
                    fbsSoftInfo.setStatus(TaskStatus.WAITTING_FOR_DOWNLOAD);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.WAITTING_FOR_DOWNLOAD, 0, -1, "");
                    }
                    taskMap.put(fbsSoftInfo.getSoftId(), newTask);
                    newTask.executeOnExecutor(executor, fbsSoftInfo, DownloadTaskManager.this);
                    taskCount++;
                    for (DownloadCountListenner countListenner : countListenners) {
                        countListenner.OnCount(taskCount);
                    }
                    Shell_Log.d("download", fbsSoftInfo.getName() + "TaskCount:ADD" + taskCount);
                }
            }
        }
    }

    /**
     * Asks the task to stop. The task stays in taskMap and taskCount is not changed here.
     */
    public void Stop(FBSSoftInfo fbsSoftInfo) {
        if (taskMap.containsKey(fbsSoftInfo.getSoftId())) {
            taskMap.get(fbsSoftInfo.getSoftId()).Stop();
        }
    }

    /**
     * Drops the record from softInfoMap but keeps its task in taskMap. Unless the app is already
     * installed, the record is reset to NOT_DOWNLOAD and listeners are told. A later addTask then
     * sees that status, cancels the old task and starts a new one.
     */
    public void Remove(FBSSoftInfo fbsSoftInfo) {
        if (softInfoMap.containsKey(fbsSoftInfo.getSoftId())) {
            softInfoMap.remove(fbsSoftInfo.getSoftId());
            if (fbsSoftInfo.getStatus() != TaskStatus.INSTALL_SUC) {
                fbsSoftInfo.setStatus(TaskStatus.NOT_DOWNLOAD);
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.NOT_DOWNLOAD, 0, -1, "");
                }
            }
        }
    }

    /*
     * 停止所有任务
     * */
    public void RemoveAll() {
        // Keys are gathered first and removed after the loop, because removing from taskMap while
        // iterating its key set would throw ConcurrentModificationException.
        Iterator<String> ite = taskMap.keySet().iterator();
        List<String> saveList = new ArrayList<String>();
        while (ite.hasNext()) {
            String key = ite.next();
            taskMap.get(key).Stop();
            saveList.add(key);
        }
        for (int i = 0; i < saveList.size(); i++) {
            taskMap.remove(saveList.get(i));
        }
        // Download listeners get no notice for each task; only the count listeners hear the reset
        // to 0.
        softInfoMap.clear();
        taskCount = 0;
        for (DownloadCountListenner countListenner : countListenners) {
            countListenner.OnCount(taskCount);
        }
    }

    @Override
    public void OnGetDataFailure(FBSSoftInfo fbsSoftInfo) {
        fbsSoftInfo.setStatus(TaskStatus.GETDATAFAIL);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.GETDATAFAIL, 0, -1, "");
        }
        // The floor keeps the count from going negative, for example when a task reports after
        // RemoveAll has already reset the count to 0.
        if (taskCount > 0) {
            taskCount--;
        }
        for (DownloadCountListenner listenner : countListenners) {
            listenner.OnCount(taskCount);
        }
    }

    @Override
    public void OnGettingData(FBSSoftInfo fbsSoftInfo) {
        fbsSoftInfo.setStatus(TaskStatus.GETTINGDATA);    //正在获取数据
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.GETTINGDATA, 0, -1, "");

        }
    }

    @Override
    public void OnProgress(FBSSoftInfo fbsSoftInfo, int progress, long len) {
        // progress is stored in the record and sent to listeners. len is stored as the record's
        // speed but is not forwarded.
        fbsSoftInfo.setStatus(TaskStatus.DOWNLOADING);
        fbsSoftInfo.setProgreePercent(progress);
        fbsSoftInfo.setSpeed(len);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.DOWNLOADING, progress, -1, "");
        }
    }

    @Override
    public void OnSuccess(FBSSoftInfo fbsSoftInfo) {
        // The record is marked downloaded and its local details are reloaded before it is saved to
        // the offline database.
        fbsSoftInfo.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
        fbsSoftInfo.LoadLocalInfo();
        // Records with SoftId -100 are not saved. For the rest, addSoft is retried with a 200 ms
        // pause: attempts at i = 0, 1 and 2 fail and sleep, and the fourth failure breaks out.
        // That makes at most four calls and about 600 ms of waiting, all on the calling thread.
        if (!fbsSoftInfo.getSoftId().equals("-100")) {
            int i = 0;
            while (!OfflineSoftManager.addSoft(fbsSoftInfo)) {
                if (i < 3) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                } else {
                    break;
                }
            }
        }
        // With auto-install on, listeners are told INSTALLING while the record's own status stays
        // DOWNLOAD_SUCCESS, and the install is started with the current activity held by
        // CrashHandler. Otherwise listeners get DOWNLOAD_SUCCESS at 100 percent.
        loadOn = RYCSettingConfigOperator.GetInstance().isLoadOn();
        if (loadOn) {

            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.INSTALLING, 100, -1, "");
            }

            AppControls.Install(fbsSoftInfo, CrashHandler.getInstance().getCurrentActivity());
        } else {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.DOWNLOAD_SUCCESS, 100, -1, "");
            }
        }
        if (taskCount > 0) {
            taskCount--;
        }
        for (DownloadCountListenner listenner : countListenners) {
            listenner.OnCount(taskCount);
        }

        FileRemember.Remember(CrashHandler.getInstance().getApplicationContext(), new clickRemember("1", "0"));

    }

    @Override
    public void OnFailure(FBSSoftInfo fbsSoftInfo, int failureStatus, int errorCode, String msg) {
        // A failureStatus of 2 reports status 2, logged as CANCEL. Any other value reports status 3.
        // Both lower the count.
        if (failureStatus == DownloadSoftTask.CANCEL) {
            // errorCode and msg reach listeners unchanged in both branches.
            fbsSoftInfo.setStatus(TaskStatus.DOWNLOAD_CANCEL);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.DOWNLOAD_CANCEL, 0, errorCode, msg);
            }
            if (taskCount > 0) {
                taskCount--;
            }
            for (DownloadCountListenner listenner : countListenners) {
                listenner.OnCount(taskCount);
            }
            Shell_Log.d("download", fbsSoftInfo.getName() + "CANCEL:" + taskCount);
        } else {
            fbsSoftInfo.setStatus(TaskStatus.DOWNLOAD_FAIL);
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.DOWNLOAD_FAIL, 0, errorCode, msg);
            }
            if (taskCount > 0) {
                taskCount--;
            }
            for (DownloadCountListenner listenner : countListenners) {
                listenner.OnCount(taskCount);
            }
            Shell_Log.d("download", fbsSoftInfo.getName() + "DOWNLOAD_FAIL:" + taskCount);
        }

    }

    /**
     * When isInstalling is true, listeners get 8, the install is recorded and its package name is
     * added to the installed map. Otherwise the status becomes 5 if the file exists, or -3 if not.
     */
    public void OnAppInstallResult(FBSSoftInfo fbsSoftInfo,
                                   boolean isInstalling) {

        if (isInstalling) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).OnDownloadCallback(fbsSoftInfo, TaskStatus.INSTALL_SUC, 100, -1, "");
            }

            // The package list is built before the new app is added to the map below, so
            // InstallBusiness sees only the packages installed before this one.
            Map<String, FBSSoftInfo> installed_softInfoMap = SoftManager.getInstance().getInstalled_PackageNameMap();
            List<String> pkList = new ArrayList<String>();
            // Null keys are skipped; every other installed package name goes to InstallBusiness,
            // which files the app as a repeat when its package was installed before.
            for (Object key : installed_softInfoMap.keySet()) {
                if (key == null) {
                    continue;
                }
                pkList.add(key.toString());
            }
            InstallBusiness ib = new InstallBusiness(pkList);
            ib.AddInstalledInfo(fbsSoftInfo, true);
            ib.SubmitOrderToSql();
            // The app is added to the shared installed map only if it is absent and its package
            // name is non-empty, so a null or blank name never becomes a key.
            if (!installed_softInfoMap.containsKey(fbsSoftInfo.getLocal_PackageName())) {
                if (fbsSoftInfo.getLocal_PackageName() != null && !fbsSoftInfo.getLocal_PackageName().equals("")) {
                    installed_softInfoMap.put(fbsSoftInfo.getLocal_PackageName(), fbsSoftInfo);
                }
            }
        } else {
            // The status is tested before it is changed. Both branches reset it the same way,
            // based on whether the file exists. Only a record that was installing, installed or
            // downloaded also has its installed-map entry recorded through AddInstalledInfo with
            // false.
            if (fbsSoftInfo.getStatus() != TaskStatus.INSTALLING
                    && fbsSoftInfo.getStatus() != TaskStatus.INSTALL_SUC
                    && fbsSoftInfo.getStatus() != TaskStatus.DOWNLOAD_SUCCESS) {
                if (fbsSoftInfo.checkExist()) {
                    fbsSoftInfo.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
                } else {
                    fbsSoftInfo.setStatus(TaskStatus.NOT_DOWNLOAD);
                }
            } else {
                if (fbsSoftInfo.checkExist()) {
                    fbsSoftInfo.setStatus(TaskStatus.DOWNLOAD_SUCCESS);
                } else {
                    fbsSoftInfo.setStatus(TaskStatus.NOT_DOWNLOAD);
                }

                Map<String, FBSSoftInfo> installed_softInfoMap = SoftManager.getInstance().getInstalled_PackageNameMap();
                if (installed_softInfoMap.containsKey(fbsSoftInfo.getLocal_PackageName())) {
                    // The instance stored in the installed map is recorded, not the argument. A
                    // key that is present with a null value is skipped.
                    FBSSoftInfo info = installed_softInfoMap.get(fbsSoftInfo.getLocal_PackageName());
                    if (info != null) {
                        List<String> pkList = new ArrayList<String>();
                        for (Object key : installed_softInfoMap.keySet()) {
                            if (key == null) {
                                continue;
                            }
                            pkList.add(key.toString());
                        }
                        InstallBusiness ib = new InstallBusiness(pkList);
                        ib.AddInstalledInfo(info, false);
                        ib.SubmitOrderToSql();
                    }
                }
            }
            // Listeners receive the status just set, DOWNLOAD_SUCCESS or NOT_DOWNLOAD, at progress
            // 100.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).OnDownloadCallback(fbsSoftInfo, fbsSoftInfo.getStatus(), 100, -1, "");
            }
        }

    }

    /**
     * Before returning, moves active records back to waiting when the Wi-Fi-only setting is on and
     * Wi-Fi is down. Returns the live LinkedHashMap, which iterates in the order records were
     * first added.
     */
    public Map<String, FBSSoftInfo> getTaskMap() {
        wifiOn = RYCSettingConfigOperator.GetInstance().isWifiOn();
        if (wifiOn && !SystemUtil.isWifiAvailable(context)) {
            refreshTaskManager();
        }
        return softInfoMap;
    }

    /**
     * Stops and drops all tasks, then sets the instance to null. The static executor survives and
     * is reused by the next instance.
     */
    public void Destroy() {
        RemoveAll();
        softInfoMap.clear();
        taskMap.clear();
        instance = null;
    }

}
