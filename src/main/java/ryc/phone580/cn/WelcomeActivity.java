/*
 * Splash screen that shows its layout and posts message 1000 with a 3000 ms delay. When that
 * message is handled, it starts RYCMainActivity and finishes itself.
 */
package ryc.phone580.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class WelcomeActivity extends Activity {

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1000 opens the main screen; any other message is ignored.
			switch (msg.what) {
			case 1000:
				openMainActivity();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rycsplashactivity);
		
		scheduleEnter();
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash (back, rotation) drops its pending entry; a recreated splash schedules its own.
		splashHandler.removeMessages(1000);
		super.onDestroy();
	}
	
	/**
	 * 计划转入主界面
	 */
	private void scheduleEnter(){
		splashHandler.sendEmptyMessageDelayed(1000, 3000);
	}
	
	private void openMainActivity(){
		Intent intent = new Intent(this, RYCMainActivity.class);
		startActivity(intent);
		
		// Finishing the splash means back from the main screen does not return to it.
		finish();
	}
}
