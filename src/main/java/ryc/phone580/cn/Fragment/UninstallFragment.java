/*
 * Lists installed apps under a header row and keeps the list in step with package installs and
 * removals. onCreateView builds the list and registers a package receiver, then loads apps on a
 * worker thread, using getLoaclAppInfo when getAppList comes back empty. The result reaches
 * appListHandler, which fills appList and shows the content. The receiver forwards each added or
 * removed package to packageEventHandler, which edits the same appList and refreshes the adapter.
 * The receiver is unregistered in onDestroyView.
 */
package ryc.phone580.cn.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import ryc.phone580.cn.R;
import ryc.phone580.cn.Adapter.UninstallAdapter;
import ryc.phone580.cn.Data.RYCAPPInfo;
import ryc.phone580.cn.model.OptimizationManager;

public class UninstallFragment extends ProgressFragment {

	ListView listView; 
	UninstallAdapter adapter;
	MyInstalledReceiver installedReceiver; 
	ArrayList<RYCAPPInfo> appList = new ArrayList<RYCAPPInfo>();
	
	View rootView;
	View headerView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is not returned here; the base class view is returned, and rootView becomes the
		// content only when appListHandler receives the list.
		rootView = inflater.inflate(R.layout.uninstall_fragment, null);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ryc_headview, null);
		listView = (ListView)rootView.findViewById(R.id.uninstalllistview);
		 // The adapter holds the appList reference itself, so both handlers change the list in
		 // place and then call notifyDataSetChanged.
		 adapter = new UninstallAdapter(appList, getActivity());
		 // The header is added before setAdapter, which older platform versions require.
		 listView.addHeaderView(headerView);
		 listView.setAdapter(adapter);
		 
		 installedReceiver = new MyInstalledReceiver();
		 IntentFilter filter = new IntentFilter();
		 filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		 filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		 // Package broadcasts carry a "package:" data URI, and a filter with no data scheme would
		 // not match them.
		 filter.addDataScheme("package");
		 getActivity().registerReceiver(installedReceiver, filter);
		
	   new Thread(){
		   
		public void run(){
			  
			ArrayList<RYCAPPInfo> installedApps = OptimizationManager.getInstance().getAppList();
			if(installedApps.size() == 0){
				installedApps = OptimizationManager.getInstance().getLoaclAppInfo();
			}
			// appListHandler ignores msg.what, so 123 only tags the message.
			appListHandler.obtainMessage(123, installedApps).sendToTarget();
			
		};
	   }.start();
	   
	   
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	
	@Override  
    public void onDestroyView() {  
        // Registered with the view in onCreateView, so a new view registers it again.
        if (installedReceiver != null) {  
            getActivity().unregisterReceiver(installedReceiver);  
        }  
        super.onDestroyView();  
    }  
	 /** 
     * 当应用安装和卸载的时候，能够主动产生一个系统广播（有对应的Action和数据类型）。 
     * 程序只要能够捕获这个广播，然后检查相关的包名即可。
     * Action 动作为  Intent.ACTION_PACKAGE_ADDED 和  Intent.ACTION_PACKAGE_REMOVED; 
     * 数据类型是 "package"; 
     ** @note:需要注册事件  
     **/  
   //监听应用程序安装和卸载事件的内部类
   public class MyInstalledReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {  
			  new Thread(){
				  public void run() {
					  // The data string keeps the "package:" prefix, so the handler compares and
					  // strips it rather than using a bare name.
					  String packageName = intent.getDataString();
					  Message msg = new Message();
					  // Any other action leaves what at 0 and obj null, which the handler's
					  // default branch turns into a plain refresh.
					  if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {  
				        	msg.what = 1;
				        	msg.obj = packageName;
				            Log.e("packageName", packageName);
				            
				        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {  
				        	msg.what = 2;
				        	msg.obj = packageName;
				        } 
					  
					// The worker thread never touches appList; the change is applied on the
					// handler's thread.
					packageEventHandler.sendMessage(msg);  
	 				
				};
			}.start();
			  
		  }
	   }
	
   Handler packageEventHandler = new Handler(){
	   
	   @Override
		public void handleMessage(Message msg) {
		   String packageName = (String) msg.obj;
			switch (msg.what) {
			case 1:
				for(int i=0; i < appList.size(); i++){
					// For example, "package:" plus the entry's packageName must equal the
					// broadcast's data string exactly.
					if(packageName.equals("package:"+appList.get(i).packageName)){
						appList.remove(i);
					}
				}
				
				break;
			case 2:
				PackageManager pm = getActivity().getPackageManager(); 
					try {
						// If the package has already gone again, NameNotFoundException is printed
						// and the list stays unchanged.
						PackageInfo pkg = pm.getPackageInfo(packageName.replace("package:", ""), 0);
						// 保存应用的信息到自己的appInfo中
						RYCAPPInfo appInfo = new RYCAPPInfo();
						appInfo.packageName = pkg.packageName; // 设置包名
						appInfo.versionCode = pkg.versionCode;
						appInfo.versionName = pkg.versionName;
						appInfo.appName = pkg.applicationInfo.loadLabel(
								getActivity().getPackageManager())
								.toString();
						appInfo.appIcon = pkg.applicationInfo
								.loadIcon(getActivity().getPackageManager());
						File file = new File(pkg.applicationInfo.publicSourceDir);
						// The size shown is the length of the APK at publicSourceDir, not of data
						// or cache.
						appInfo.appSize = formatSize(file.length());
						appList.add(appInfo);
					} catch (PackageManager.NameNotFoundException e) { 
						e.printStackTrace();
					}  
				
				break;

			default:
				break;
			}
		  
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		   super.handleMessage(msg);
		}
   };
   
   
   Handler appListHandler = new Handler(){
	   
	   public void handleMessage(android.os.Message msg) {
		   
		   ArrayList<RYCAPPInfo> installedApps = (ArrayList<RYCAPPInfo>)msg.obj;
			if(installedApps!=null)
			{
				// The contents are replaced, not the list object, so the adapter's shared
				// reference stays valid.
				appList.clear();
				appList.addAll(installedApps);
				
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				
				setContentShown(true);
				setContentView(rootView);
			};
		   super.handleMessage(msg);
	   };
   };
   
   /**
    * Divides by 1024 once for KB and twice for MB, with two decimals. For example, 1536 gives
    * "1.50KB", 3145728 gives "3.00MB", and 500 gives "500.0byte" because the value is a double.
    */
   private String formatSize(double filesize){
		
		DecimalFormat format=new DecimalFormat("##0.00");
	
		if(filesize<1024)

		 return filesize+"byte";
		 
		else if(filesize<1024*1024)

		 return format.format((float)filesize/1024.0f)+"KB";

		else 

		 return format.format((float)filesize/1024.0f/1024.0f)+"MB";
	}
}
