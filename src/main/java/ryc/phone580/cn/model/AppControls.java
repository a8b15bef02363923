/*
 * Installs downloaded APKs on a background thread and launches installed apps. Install marks an
 * entry as waiting, tells every download listener, and queues an AppInstallAsyncTask on a
 * one-thread pool, so installs run one after another. The task's onPreExecute picks an install
 * mode from the "install" shared preference, or from a root dialog on first use. doInBackground
 * then runs InstallSync, and onPostExecute reports the outcome to the same listeners. InstallSync
 * returns the silent installer's result, 2 when a normal install reports success, or -3 when there
 * is no path or the normal install fails, and it may write the chosen mode back to the preference.
 */
package ryc.phone580.cn.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import ryc.phone580.cn.Data.FBSSoftInfo;
import ryc.phone580.cn.MyWidget.RootDialog;
import ryc.phone580.cn.tools.PackageUtils;
import ryc.phone580.cn.tools.ShellUtils;

/**
 * 软件控制类
 * */
public class AppControls {

	
	
	/**
	 * With one thread in the fixed pool, queued install tasks run one at a time in the order they
	 * are submitted.
	 */
	private static int poolSize = 1;//线程池的线程数
	
	/**
	 * 安装线程工厂
	 * */
	private static final ThreadFactory installThreadFactory = new ThreadFactory() {
		
		// Numbers the names of the threads the pool creates, starting at 1.
		private final AtomicInteger threadCounter = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "FBSAPPINSTALL #" + threadCounter.getAndIncrement());
			// Priority 2 is below Thread.NORM_PRIORITY (5), so install threads get less CPU than
			// normal-priority work.
			thread.setPriority(2);
			return thread;
		}
	};
	
	/**
	 * Shared by every AppInstallAsyncTask that Install starts.
	 */
	private static final Executor installExecutor = Executors.newFixedThreadPool(poolSize,installThreadFactory);
	
	public static class AppInstallAsyncTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * May be swapped in onPreExecute for SoftInfoFactory's entry with the same id, so later
		 * status changes land on that shared object.
		 */
		private FBSSoftInfo softInfo;
			
		/**
		 * Stays 0 (normal install) unless onPreExecute picks another mode.
		 */
		private int installMode = 0;
		
		public AppInstallAsyncTask(FBSSoftInfo softInfo) {
			
			super();
			this.softInfo = softInfo;
		}

		@Override
		protected void onPreExecute() {
			
			// Listeners get INSTALLING at this point, while the entry itself is set to
			// WATTING_FOR_INSTALL.
			final List<DownloadListener> listennerList = DownloadTaskManager.getInstance().getListennerList();
			
			softInfo.setStatus(TaskStatus.WATTING_FOR_INSTALL);
			
			for(int i=0;i<listennerList.size();i++)
			{
				listennerList.get(i).OnDownloadCallback(softInfo,
						TaskStatus.INSTALLING, 0, -1,"");
			}
			
			// The "install" key holds the remembered mode. 0 means none has been chosen yet,
			// InstallSync stores 1 for modes 1 and 2, and any mode other than 0, 1 or 2 is stored
			// as it is.
			SharedPreferences sharedPreferences = CrashHandler.getInstance().getApplicationContext().getSharedPreferences("install", 
					Context.MODE_PRIVATE);
			
			int installstate = sharedPreferences.getInt("install",0);
			
			// Prefers the factory's entry so that status updates reach the object that other code
			// holds.
			FBSSoftInfo tempsoft = SoftInfoFactory.getSoftInfoBySoftId(softInfo.getSoftId());
			
			if(tempsoft != null){
				tempsoft.setStatus(TaskStatus.WATTING_FOR_INSTALL);
				softInfo = tempsoft;
			}
			
			File file = null;
			if (softInfo != null 
					&& softInfo.getLocalPath() != null
					&& !softInfo.getLocalPath().equals("")){
				file = new File(softInfo.getLocalPath());
				// Makes the APK readable by all users, not only the owner, before another process
				// reads it.
				file.setReadable(true,false);
			}

			// The dialog appears only when no mode is stored, the file exists and the device is
			// rooted, and its return value becomes the mode. In every other case the stored value
			// is used as it is, so with 0 stored and no root the mode stays 0, which means a
			// normal install.
			if(installstate == 0
					&& file != null
					&& file.exists()
					&& PackageUtils.isRoot()){//首次使用没有选择安装方式，并且有ROOT权限
				
				RootDialog mRootDialog = new RootDialog(CrashHandler.getInstance().getCurrentActivity());
				mRootDialog.setCancelable(false);
				
				installMode = mRootDialog.showDialog();
				
			}else if(installstate == -1){//手动安装
				
				installMode = installstate;
				
			}else{//其他值情况
				installMode = installstate;
			}
			
		}
		
		@Override
		protected Integer doInBackground(String... updateMode) {
	
			// Runs on the install pool's thread; the string argument is ignored.
			return InstallSync(softInfo,installMode);
		}
		
		
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// Only a result of 1 counts as success here. A normal install returns 2, and it, like
			// every other value, is reported as INSTALL_FAIL. AppInstallReceiver later marks the
			// entry INSTALL_SUC when the package-added broadcast arrives.
			if(result ==1  )
			{
				softInfo.setStatus(TaskStatus.INSTALL_SUC);
				final List<DownloadListener> listennerList = DownloadTaskManager.getInstance().getListennerList();
				for(int i=0;i<listennerList.size();i++)
				{
					
					listennerList.get(i).OnDownloadCallback(softInfo,
							TaskStatus.INSTALL_SUC, 0, -1,"");
					
				}
				
				return;
			}
			else
			{
				
				
				// Both branches set INSTALL_FAIL and notify the listeners in the same way.
				if(result <= 0)
				{	softInfo.setStatus(TaskStatus.INSTALL_FAIL);
					final List<DownloadListener> listennerList = DownloadTaskManager.getInstance().getListennerList();
					for(int i=0;i<listennerList.size();i++)
					{
						listennerList.get(i).OnDownloadCallback(softInfo,
								TaskStatus.INSTALL_FAIL, 0, -1,"");
					}
					
				}
				else
				{
					softInfo.setStatus(TaskStatus.INSTALL_FAIL);
					final List<DownloadListener> listennerList = DownloadTaskManager.getInstance().getListennerList();
					for(int i=0;i<listennerList.size();i++)
					{
						
						listennerList.get(i).OnDownloadCallback(softInfo,
								TaskStatus.INSTALL_FAIL, 0, -1,"");
						
					}
				}
				
				
			}

		}
		
	}
	
	/**
	 * 静默安装
	 * */
	public static int InstallSlience(FBSSoftInfo soft){
		
		
		// Uses the path of the factory's entry, not of the argument. Returns -1 when the factory
		// has no entry or the path is empty, and otherwise returns whatever installSilent returns.
		FBSSoftInfo tempsoft = SoftInfoFactory.getSoftInfoBySoftId(soft.getSoftId());
		
		if (tempsoft != null 
				&& tempsoft.getLocalPath() != null
				&& !tempsoft.getLocalPath().equals("")){
			File file = new File(tempsoft.getLocalPath());
			file.setReadable(true,false);
			return PackageUtils.installSilent(CrashHandler.getInstance().getApplicationContext(), file.getPath());
		}else{
			return -1;
		}
		
		
	}
	
	/**
	 *同步安装，带返回值
	 * */
	public static int InstallSync(FBSSoftInfo softInfo,int updateMode){
		
		// Only the path string is checked here, not whether the file exists; a null entry or an
		// empty path gives -3.
		File file = null;
		
		if (softInfo != null 
				&& softInfo.getLocalPath() != null
				&& !softInfo.getLocalPath().equals("")){
			file = new File(softInfo.getLocalPath());
			file.setReadable(true,false);
		}
		
		if(file ==null)
		{
			return -3;
		}
		else
		{
			SharedPreferences sharedPreferences = CrashHandler.getInstance().getApplicationContext().getSharedPreferences("install", 
					Context.MODE_PRIVATE);
			// Modes 1 and 2 behave the same way: a silent install if this app is a system app or
			// has root, otherwise a normal install, and either way 1 is stored as the preferred
			// mode.
			if (updateMode == 1)// 自动静默安装
			{
				if (PackageUtils.isSystemApplication(CrashHandler
						.getInstance().getApplicationContext())
						|| ShellUtils.checkRootPermission())// 判断是不是系统应用或root权限
				{
					
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("install",1);
					editor.commit();
					
					int result = PackageUtils.installSilent(CrashHandler.getInstance().getApplicationContext(),
							file.getPath());

					return result;
				} else {// 普通安装

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("install",1);
					editor.commit();
					
					boolean isSuccess = PackageUtils.installNormal(
							CrashHandler.getInstance().getApplicationContext(),
							file.getPath());

					if (isSuccess) {
						return 2;
					} else {
						return -3;
					}
				}

			}else if(updateMode==0 )//普通安装
			{
				// Mode 0 runs a normal install and leaves the preference unchanged.
				boolean isSuccess = PackageUtils.installNormal(
						CrashHandler.getInstance().getApplicationContext(),
						file.getPath());
				
				if (isSuccess) {
					return 2;
					
				} else {
					return -3;
				}
				
				
				
			}else if(updateMode==2)
			{
				 if (PackageUtils.isSystemApplication(CrashHandler
							.getInstance().getApplicationContext())
							|| ShellUtils.checkRootPermission())// 判断是不是系统应用或root权限
				{
					 SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("install",1);
						editor.commit();
					 
					int result = PackageUtils.installSilent(CrashHandler.getInstance().getApplicationContext(),file.getPath());

					return result;
				} else {// 普通安装

					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("install",1);
					editor.commit();
					
					boolean isSuccess = PackageUtils.installNormal(
							CrashHandler.getInstance().getApplicationContext(),
							file.getPath());
	
					if (isSuccess) {
						return 2;
					} else {
						return -3;
					}
				}
			
				
			}else{//手动安装
				
				// Any other mode, for example -1, is stored as it is, so the next onPreExecute
				// reads it back and skips the root dialog.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("install",updateMode);
				editor.commit();
				
				boolean isSuccess = PackageUtils.installNormal(
						CrashHandler.getInstance().getApplicationContext(),
						file.getPath());

				if (isSuccess) {
					return 2;
				} else {
					return -3;
				}
				
			}

		}
		
	}
	

	public static void Install(FBSSoftInfo softInfo,Activity activity){
		
		// Entries that are already installed are ignored, and no listener is notified.
		if(softInfo.getStatus()==TaskStatus.INSTALL_SUC)return;//完全安装成功不需要重新操作
		
		final List<DownloadListener> listennerList = DownloadTaskManager.getInstance().getListennerList();
		
		softInfo.setStatus(TaskStatus.WATTING_FOR_INSTALL);
		
		for(int i=0;i<listennerList.size();i++)
		{
			listennerList.get(i).OnDownloadCallback(softInfo,
					TaskStatus.WATTING_FOR_INSTALL, 0, -1,"");
		}
		
		// The dedicated one-thread executor is used instead of AsyncTask's default, so at most one
		// install runs at a time.
		new AppInstallAsyncTask(softInfo).executeOnExecutor(installExecutor, "");//执行线程
		
		return;
				
	}

	public static void Open(FBSSoftInfo softInfo){
		
		// The server package name takes precedence over the local one. Nothing happens when both
		// names are empty or when the package has no launch intent.
		if(softInfo.getServer_PackageName() == null || softInfo.getServer_PackageName().equals(""))
		{
			if(softInfo.getLocal_PackageName() == null || softInfo.getLocal_PackageName().equals(""))return ;
			
			Intent intent = CrashHandler.getInstance().getApplicationContext().getPackageManager().getLaunchIntentForPackage(softInfo.getLocal_PackageName());														
			if (intent != null ) {
				CrashHandler.getInstance().getApplicationContext().startActivity(intent);
			}
		}
		else
		{
				
			Intent intent = CrashHandler.getInstance().getApplicationContext().getPackageManager().getLaunchIntentForPackage(softInfo.getServer_PackageName());														
			if (intent != null ) {
				CrashHandler.getInstance().getApplicationContext().startActivity(intent);
			}
		}
			
	}

}
