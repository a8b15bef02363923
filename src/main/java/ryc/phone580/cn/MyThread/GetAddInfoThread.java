/*
 * Background task that fetches the advertisement list for one ADType.TYPE and hands it to an
 * OnAsynPostAddInfo listener on the UI thread.
 */
package ryc.phone580.cn.MyThread;

import android.os.AsyncTask;

import ryc.phone580.cn.Data.ADType;
import ryc.phone580.cn.UIInterface.OnAsynPostAddInfo;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.OnlineSoftManager;

public class GetAddInfoThread extends AsyncTask<ADType.TYPE, Integer, Object>
{
	OnAsynPostAddInfo listener;
	DataResult result;

	public GetAddInfoThread(OnAsynPostAddInfo listener)
	{
		super();
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(ADType.TYPE... params)
	{
		ADType.TYPE type = params[0];
		// The result is kept in a field and doInBackground returns null, so onPostExecute reads
		// this.result rather than its own parameter.
		result = OnlineSoftManager.getInstance().getADList(type);
		return null;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if(listener!=null)
			listener.OnPostAdd(this.result);
		super.onPostExecute(result);
	}

}
