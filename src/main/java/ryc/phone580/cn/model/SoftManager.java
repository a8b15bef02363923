/*
 * Singleton that, once Init is called, starts two other managers and a background order service,
 * and on a separate thread fills a map whose keys are the names of installed non-system packages.
 * It also reads device details such as model, IMEI, IMSI, SDK level and Wi-Fi MAC, and runs a
 * repeating auto-update thread. That thread is stopped and restarted through the shared updating
 * flag. Destroy shuts the two managers down and empties the package map.
 */
package ryc.phone580.cn.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.autoupgrade.AutoUpdate;
import ryc.phone580.cn.webservice.OrderService;

public class SoftManager
{
    /**
     * Created by getInstance on first use, but the constructor is public, so other instances can
     * also be built directly.
     */
    private static SoftManager instance = null;
    
    //当前安装应用列表, 键是包名字符串，值是本地对应小安卓软件信息
    private Map<String, FBSSoftInfo> installedPackageNameMap = null;
    
    /**
     * Set only by Init; it stays null until Init has run.
     */
    private Context context = null;
    
    //检查线程
    private Thread updateThread = null;
    
    //是否正在检查
    private boolean updating = false;
    
    //检查间隔时间
    private final int checkIntervalMillis = 2 * 60 * 60 * 1000;

    
    public static SoftManager getInstance()
    {
        if (instance == null)
        {
            instance = new SoftManager();
        }
        
        return instance;
    }
    
    public SoftManager()
    {
        installedPackageNameMap = new HashMap<String, FBSSoftInfo>();
    }
    
    public void Init(Context appContext)
    {
        context = appContext;
        // Both managers receive the same context before the order service is started.
        OnlineSoftManager.getInstance().Init(context);
        DownloadTaskManager.getInstance().Init(context);
         
        //开启后台订单服务
        context.startService(new Intent(context, OrderService.class));
        

        // init installed app list
        new Thread(new Runnable(){

            @Override
            public void run()
            {
                // 查询安装软件ID列表
                List<String> pkgNameList = getAllApps(context);
                
                // The list is built on its own thread, so the map may still be empty or only
                // partly filled when Init returns.
                for (String tmpEle : pkgNameList)
                {
                    // Only keys are added, each with a null value; a package that is already
                    // present keeps whatever info is mapped to it.
                    if (!installedPackageNameMap.containsKey(tmpEle))
                    {
                        installedPackageNameMap.put(tmpEle, null);
                    }
                }
            }
            
        }).start();
    }
    
    //返回当前安装应用列表
    public Map<String, FBSSoftInfo> getInstalled_PackageNameMap()
    {
        return installedPackageNameMap;
    }
    
    public String getModelName(){
    	return android.os.Build.MODEL;
    	
    }
    public String getIMEI(Context context){
    	TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    	// IMEI is returned only when this package holds READ_PHONE_STATE; otherwise the result is
    	// null.
    	if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
    	{
    		return tm.getDeviceId();
    	}else
    	{
    		return null;
    	}
    }
    public int getSysVersion(){
    	return android.os.Build.VERSION.SDK_INT;
    }
    public String getWifiMac(Context context){
    	WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = wifi.getConnectionInfo();
    	// getConnectionInfo can return null, in which case the MAC is also null.
    	if (null != info){
    		return info.getMacAddress();
    	}else{
    		return null;
    	}
    	
    	
    }
    public String getIMSI(Context context){
    	TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    	// Uses the same permission test as getIMEI and returns null when READ_PHONE_STATE is not
    	// granted.
    	if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
    	{
    		return tm.getSubscriberId();
    	}else
    	{
    		return null;
    	}
    }
    
    public List<String> getAllApps(Context context) {
		List<String> apps = new ArrayList<String>();
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
                   PackageInfo pak = paklist.get(i);
                   //if()里的值如果<=0则为自己装的程序，否则为系统工程自带
                   if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
                            apps.add(pak.packageName);
                   }       
        }
        return apps;
	}
    
    /**
     * With no thread yet, one is started. Otherwise the running flag is cleared, the old thread is
     * woken from its sleep and waited on for at most 3 s, and a new thread is started.
     */
    public void checkUpdate(Context context)
    {
        if (updateThread == null)
        {
            updateThread = new UpdateThread(context);
            updating = true;
            updateThread.start();
        }
        else
        {
            // The flag is cleared before the interrupt so that the old loop, once woken, fails its
            // flag test instead of starting another cycle.
            updating = false;
            updateThread.interrupt();
            try
            {
                updateThread.join(3000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            
            updateThread = new UpdateThread(context);
            updating = true;
            updateThread.start();
        }
    }
    
    /**
     * Each cycle waits 10 s, runs one update, then sleeps checkIntervalMillis (2*60*60*1000 =
     * 7,200,000 ms, two hours) before the flag is tested again. An interrupt in the 10 s wait
     * skips that update and tests the flag at once.
     */
    class UpdateThread extends Thread
    {
        private Context appContext = null;
        AutoUpdate autoUpdater;
        
        public UpdateThread(Context Appcontext)
        {
            appContext = Appcontext;
            autoUpdater = new AutoUpdate(appContext);
        }
        
        @Override
        public void run()
        {
            // Gives this thread a message queue; Looper.loop after the while loop then runs that
            // queue.
            Looper.prepare();
            
            // The flag belongs to the outer SoftManager and is written by checkUpdate.
            while (updating)
            {
                try
                {
                    Thread.sleep(10 * 1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    continue;
                }
                
                autoUpdater.Update(true);
                
                try
                {
                    Thread.sleep(checkIntervalMillis);
                }
                catch (InterruptedException e)
                {
                    // An interrupt during the long sleep also goes straight to the flag test; if
                    // the flag is still set, the next cycle starts with the 10 s wait.
                    e.printStackTrace();
                }
            }
            
            Looper.loop();
        }
    }
    
	/**
	 * Copies the whole stream into the file and then closes both the output and the given input
	 * stream, so the caller must not reuse ins.
	 */
	public void inputstreamtofile(InputStream ins,File file) throws IOException {    
       OutputStream os = new FileOutputStream(file);  
       int bytesRead = 0;  
       byte[] buffer = new byte[8192];  
       // read may return fewer than 8192 bytes, and only bytesRead bytes are written; a
       // 10,000-byte stream is copied as 8192 and then 1808 bytes before read returns -1.
       while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {  
              os.write(buffer, 0, bytesRead);  
       }  
       os.close();  
       ins.close();  
	} 
    
    //回收资源
    public void Destroy()
    {
        OnlineSoftManager.getInstance().Destroy();
        DownloadTaskManager.getInstance().Destroy();
        // The map object itself is kept, so getInstalled_PackageNameMap then returns the same map,
        // now empty.
        installedPackageNameMap.clear();
    }
}
