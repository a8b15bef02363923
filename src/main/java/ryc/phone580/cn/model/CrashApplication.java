/*
 * Initializes the app's singleton modules when the process starts. The crash handler goes first,
 * because later code such as ControlPad reads the application context from it. The other modules
 * then receive the application context in the order listed.
 */
package ryc.phone580.cn.model;

import android.app.Application;

import ryc.phone580.cn.OrderSqlite.OrderSQLiteOperater;
import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.login.LoginManager;

public class CrashApplication extends Application{

	@Override
	public  void onCreate() {
		super.onCreate();
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
		//初始化配置
		RYCSettingConfigOperator.GetInstance().Init(getApplicationContext());
		//初始化登陆模块
		LoginManager.GetInstance().Init(getApplicationContext());
		//初始化工具模块
		SoftManager.getInstance().Init(getApplicationContext());
		//初始化服务TELL SERVICE
		ServiceManager.GetInstance().Init(getApplicationContext());
		//初始化 客户端订单 服务
		OrderSQLiteOperater.GetInstance().Init(getApplicationContext());
		//初始化号簿
		BookManager.getInstance().Init(getApplicationContext());
		//初始化清理
		OptimizationManager.getInstance().Init(getApplicationContext());
		
	}
}
