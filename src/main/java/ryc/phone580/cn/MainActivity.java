/*
 * Opens as a loading screen that starts GetNetInfoThread for the BOUTIQUE class, with this
 * activity as both context and listener. Whichever result callback fires first, apps or packages,
 * it opens Activitymain and finishes itself. It does not look at the result or at isSuccess.
 */
package ryc.phone580.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ryc.phone580.cn.MyThread.GetNetInfoThread;
import ryc.phone580.cn.UIInterface.OnGetNetInfoListener;
import ryc.phone580.cn.model.OfflineSoftManager;
import ryc.phone580.cn.model.OnlinePackageList;
import ryc.phone580.cn.model.OnlineSoftList;

public class MainActivity extends Activity implements OnGetNetInfoListener{

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);
        new GetNetInfoThread(this,this).execute(OfflineSoftManager.ClassType.BOUTIQUE);
    }
	
	@Override
	public void OnPostApp(OnlineSoftList result, boolean isSuccess) {
		Intent intent = new Intent(this, Activitymain.class);
		startActivity(intent);
		finish();
	}
	@Override
	public void OnPostPackage(OnlinePackageList result, boolean isSuccess) {
		Intent intent = new Intent(this, Activitymain.class);
		startActivity(intent);
		finish();
	}

}
