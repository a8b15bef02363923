/*
 * Looks up the broadcast's download in DownloadManager and, if the download has a local file,
 * opens it as an APK with the system package installer.
 */
package ryc.phone580.cn.model;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class DownloadBookFinishReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// If the extra is missing, the id is 0.
		long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
		Cursor c = dManager.query(query);
		if (c != null && c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// The switch only logs. Paused and pending fall through to the running case, so a
			// paused download logs three lines.
			switch (status) {
				case DownloadManager.STATUS_PAUSED:
					Log.v("down", "STATUS_PAUSED");

				case DownloadManager.STATUS_PENDING:
					Log.v("down", "STATUS_PENDING");

				case DownloadManager.STATUS_RUNNING:
					//正在下载，不做任何事情
					Log.v("down", "STATUS_RUNNING");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					//下载完成
					Log.v("down", "下载完成");
					break;
				case DownloadManager.STATUS_FAILED:
					//下载失败
					Log.v("down", "STATUS_FAILED");
					break;
			}
			// Installation is attempted whenever a local URI exists, whatever status was logged
			// above.
			String info = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			if (info != null && context != null) {
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(Uri.parse(info), "application/vnd.android.package-archive");
				// a receiver's context is not an Activity, so a new task is needed
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(installIntent);
			}
		}

	}
}
