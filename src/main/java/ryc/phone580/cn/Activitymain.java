/*
 * Hosts the app's sliding-menu screen: the left menu holds a menu list fragment and the front
 * holds a download fragment. onCreate builds the layout, records a click through FileRemember,
 * registers this activity with CrashHandler in release builds, checks for updates, starts the
 * login task and sets up ControlPad before calling FileRemember.Sumbit. The back key runs a
 * two-press exit. The first press sets exitPending and posts a message that clears it after 5
 * seconds. A second press inside that window tears down SoftManager, brings up the home screen and
 * ends the process.
 */
package ryc.phone580.cn;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import ryc.phone580.cn.Fragment.SoftDownLoadFragment;
import ryc.phone580.cn.UI.MenuListFragment;
import ryc.phone580.cn.login.LoginAsyncTask;
import ryc.phone580.cn.model.ControlPad;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.model.SoftManager;
import ryc.phone580.cn.tool.FileRemember;
import ryc.phone580.cn.tool.clickRemember;

public class Activitymain extends SlidingFragmentActivity {
	
	View mainView;
	/**
	 * True from the first back press until exitHandler's delayed message arrives 5000 ms later.
	 */
	boolean exitPending = false;
	/**
	 * Any message it handles clears the pending exit; exit() is the only sender.
	 */
	Handler exitHandler = new Handler(){
		@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		exitPending = false;
    	}
	};
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Inflated with no parent; initSlidingMenu runs before setContentView, which is fine
        // because its fragment commits are only scheduled and run after onCreate returns.
        mainView = getLayoutInflater().inflate(R.layout.menu_frame_main,null);
        
        initSlidingMenu(); 
        
        setContentView(mainView);
        
        FileRemember.Remember(getApplicationContext(), new clickRemember(1));
        
        // BuildConfig.DEBUG is false here, so the CrashHandler registration always runs.
        if(!BuildConfig.DEBUG)
        {
        	CrashHandler.getInstance().setContext(this);
        	CrashHandler.getInstance().setActivity(this);
        	CrashHandler.getInstance().setCurrentActivity(this);
        }
        
        SoftManager.getInstance().checkUpdate(this);
        
        //进行登陆状态请求
        startLogin(1);
        
        //初始化无线控制服务设备服务
        ControlPad.GetInstance().init();
        ControlPad.GetInstance().startShareHandControl();
        
        // The upload thread reads the device id through ControlPad, so it starts after init().
        FileRemember.Sumbit();
        
    }
	
	/**
	 * super is not called for the back key, so the default back handling never runs and only
	 * exit() decides what happens.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	};
	
	public void exit(){
		// Example: a press at 0 s shows the toast; a press at 3 s exits; a press at 6 s instead
		// finds the flag cleared and shows the toast again.
		if(exitPending == false){
			exitPending = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, 5000);
			return;
		} else {
			SoftManager.getInstance().Destroy();
			
			// Launching the home intent first puts the launcher in front before System.exit kills
			// the process.
			Intent i= new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			System.exit(0);
		}
	}
	
	/**
	 * 启动登陆状态
	 * type 登陆类型
	 */
	private void startLogin(int type){
		// The type becomes the task's single execute parameter; onCreate passes 1.
		new LoginAsyncTask().execute(type);
	}
	
	private void initSlidingMenu() {
		final SlidingMenu slidingMenu = getSlidingMenu();
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Integer math leaves one fifth of the width uncovered, e.g. a 1080 px display gives 1080
		// * 1 / 5 = 216 px.
		slidingMenu.setBehindOffset(getWindowManager().getDefaultDisplay()
				.getWidth() * 1 / 5);
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			public void onOpen() {
				// Each open clears any closed listener and turns sliding back on.
				slidingMenu.setOnClosedListener(null);
				slidingMenu.setSlidingEnabled(true);
			}
		});
		// Must come before the menu fragment commit, since it creates the menu_frame container
		// that fragment is placed into.
		setBehindContentView(R.layout.menu_frame);
		slidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Maps percentOpen 0..1 to a scale of 0.75..1, so a half-open menu is drawn at
				// 0.875 about the canvas centre.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		MenuListFragment menu = new MenuListFragment();
		// The menu list goes into the behind view's container, and SoftDownLoadFragment goes into
		// the main view's container below.
		fm.beginTransaction().replace(R.id.menu_frame, menu).commit();
		//初始化主界面菜单
		fm = getSupportFragmentManager();
		Fragment root = new SoftDownLoadFragment();
		fm.beginTransaction().replace(R.id.menu_frame_main, root).commit(); 
	}
}
