/*
 * Background task that loads one online catalogue chosen by an integer type, fetches its first
 * page, and reports the list and success flag to an OnGetNetInfoListener. doInBackground fills
 * either softList or packageList plus result, and onPostExecute picks the callback by which list
 * is set.
 */
package ryc.phone580.cn.MyThread;

import android.content.Context;
import android.os.AsyncTask;

import ryc.phone580.cn.UIInterface.OnGetNetInfoListener;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.OfflineSoftManager.ClassType;
import ryc.phone580.cn.model.OnlinePackageList;
import ryc.phone580.cn.model.OnlineSoftList;
import ryc.phone580.cn.model.OnlineSoftManager;

public class GetNetInfoThread extends AsyncTask<Integer, Integer, String>
{
	OnGetNetInfoListener listener;
	OnlineSoftList softList;
	OnlinePackageList packageList;
	@SuppressWarnings("unused")
	Context context;
	DataResult result;

	public GetNetInfoThread(Context context, OnGetNetInfoListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Integer... params)
	{
		// Type 0 is boutique, 1 apps, 2 games, 220 mini apps, 1000 packages; any other value goes to
		// getClassOnlineSoftList.
		int type = params[0];
		if (type == ClassType.BOUTIQUE)
		{
			softList = OnlineSoftManager.getInstance().getOnlineBoutiqueList();
		}
		else if(type==1000)
		{
			packageList= OnlineSoftManager.getInstance().getOnlinePackageList();
		}
		else if (type == ClassType.HOTAPP)
		{
			softList = OnlineSoftManager.getInstance().getOnLineAPPList();
		}
		else if (type == ClassType.HOTGAME)
		{
			softList = OnlineSoftManager.getInstance().getOnlineGameList();
		}
		else if (type == ClassType.MINIAPP)
		{
			softList = OnlineSoftManager.getInstance().getOnlineMiniAppList();
		}
		else
		{
			softList = OnlineSoftManager.getInstance().getClassOnlineSoftList(type);
		}
		// Only the first page is requested: getData(0, 30) for software lists, getData(0, 10) for
		// the package list.
		if(softList!=null)
			result = softList.getData(0, 30);
		else if(packageList!=null)
			result = packageList.getData(0, 10);
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		if(listener!=null)
		{
			// The software list is checked first, so it wins if both are set.
			if(softList!=null)
				listener.OnPostApp(softList,this.result.getIsSuc());
			else if(packageList!=null)
				listener.OnPostPackage(packageList,this.result.getIsSuc());
			else
				listener.OnPostApp(softList, false);
		}
	}

}
