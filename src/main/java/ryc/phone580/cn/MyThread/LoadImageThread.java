/*
 * Background task that loads the icon of an APK file at a given path and passes it, with the
 * caller's tag, to an OnLoadImageListener.
 */
package ryc.phone580.cn.MyThread;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import ryc.phone580.cn.UIInterface.OnLoadImageListener;
import ryc.phone580.cn.tools.ToolUtil;

public class LoadImageThread extends AsyncTask<Integer, Integer, String>
{
	OnLoadImageListener listener;
	String apkPath;
	Drawable drawable;
	Context context;
	/**
	 * Returned unchanged with the icon so the caller can tell which request it answers.
	 */
	int tag;

	public LoadImageThread(OnLoadImageListener listener, String apkPath, Context context,int tag)
	{
		this.listener = listener;
		this.apkPath = apkPath;
		this.tag=tag;
		this.context=context;
	}

	@Override
	protected String doInBackground(Integer... params)
	{
		drawable=ToolUtil.loadUninstallApkIcon(context, apkPath);
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		// A missing icon means the listener is never called.
		if (listener!=null&&drawable!=null)
			listener.OnImageLoaded(drawable, tag);

	}

}
