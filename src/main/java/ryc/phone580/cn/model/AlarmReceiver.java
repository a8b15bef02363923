/*
 * Receives the alarm broadcast whose action matches a fixed string and, on each match, logs the
 * time and asks the ControlPad singleton to start its message-sending thread.
 */
package ryc.phone580.cn.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 定时器广播接收
 * */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		String action = intent.getAction();
		
		if("android.alarm.phonemarket.action".equals(action)){
			//定时器触发回调
			Log.e("sentMessageTest", System.currentTimeMillis()+"");
			ControlPad.GetInstance().SentMessageThread();//监控定时器激活
			
		}
		
		
		
	}

	

}
