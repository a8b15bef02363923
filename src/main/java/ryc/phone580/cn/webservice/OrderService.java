/*
 * Android service that owns one OrderRobot. Each start command stops any existing robot,
 * initialises the order database with this service as context, and starts a new robot. Destroying
 * the service stops the robot.
 */
package ryc.phone580.cn.webservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ryc.phone580.cn.OrderSqlite.OrderSQLiteOperater;

public class OrderService extends Service {
	private OrderRobot robot;

	public OrderService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		robot.Stop();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		if(robot!=null){
			robot.Stop();
		}
		OrderSQLiteOperater.GetInstance().Init(this);
		robot = new OrderRobot(this);
		robot.start();
		// If the process is killed, the system recreates the service and redelivers the last
		// intent, which starts a new robot.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
