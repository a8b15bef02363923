/*
 * Background task that searches online software by keyword and passes the DataResult to an
 * OnSearchNetAppListener.
 */
package ryc.phone580.cn.MyThread;

import android.os.AsyncTask;

import ryc.phone580.cn.UIInterface.OnSearchNetAppListener;
import ryc.phone580.cn.model.DataResult;
import ryc.phone580.cn.model.OnlineSoftManager;

public class SearchNetAppThread extends AsyncTask<String, Integer, String>
{
	DataResult result;
	OnSearchNetAppListener listener;

	public SearchNetAppThread(OnSearchNetAppListener listener)
	{
		this.listener=listener;
	}
	@Override
	protected String doInBackground(String... params)
	{
		String keyword=params[0];
		// A null keyword leaves result null, and the listener then receives null.
		if(keyword!=null)
			result=OnlineSoftManager.getInstance().SearchSoftByName(keyword,0,30,true);
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		if(listener!=null)
			listener.OnPost(this.result);
	}

}
