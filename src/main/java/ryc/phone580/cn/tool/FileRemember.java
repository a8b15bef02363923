/*
 * Logs click records to one append-only file per day and later uploads the files of finished days
 * to a server. Remember turns a record into JSON with Gson and appends it, followed by a comma and
 * a newline, to files/yyyy-MM-dd.Rem under the default RYC path. Sumbit starts a background thread
 * that posts each earlier day's file with the device id, wrapped as a JSON array. After a
 * successful reply the thread renames that file. The one static date format both names the files
 * and parses those names back into dates.
 */
package ryc.phone580.cn.tool;

import android.annotation.SuppressLint;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ryc.phone580.cn.R;
import ryc.phone580.cn.model.ControlPad;
import ryc.phone580.cn.model.CrashHandler;
import ryc.phone580.cn.tools.FileUtils;
import ryc.phone580.cn.tools.ToolUtil;

/***
 * 点击控制笔的数据
 */
@SuppressLint("SimpleDateFormat")
public class FileRemember {
	/**
	 * The pattern is day-granular, so records from the same calendar day share a file, and parsed
	 * file names compare by day only.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static void Remember(Context context, final clickRemember click) {
		Date dte = new Date();
		String filename = dateFormat.format(dte) + ".Rem";
		String writestr = "";
		try {
			Gson gson = new Gson();
			// The trailing comma separates records; readFileContent strips the last one before the
			// upload wraps the content in brackets.
			writestr = gson.toJson(click) + ",";
		} catch (Exception e) {
			e.printStackTrace();
		}

		String proPath = ToolUtil
				.getDefaultRYCPath(CrashHandler.getInstance()
						.getApplicationContext())
				+ "/files/";

		File dir = new File(proPath);
		if (!dir.exists())
			dir.mkdirs();

		String path = proPath + filename;
		File file = new File(path);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		FileWriter writer;
		try {
			// Append mode keeps the records already written earlier the same day.
			writer = new FileWriter(file, true);

			BufferedWriter bw = new BufferedWriter(writer);
			bw.write(writestr);
			bw.newLine();
			bw.close();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提交数据
	 */
	public static void Sumbit() {
		UploadThread upD = new UploadThread();
		upD.start();
	}

	/*
	 * 读取文件内容
	 */
	private static String readFileContent(Context mContext, String path) {
		FileInputStream fis;
		String retStr = null;
		File file = new File(path);
		if (!file.exists() || !file.canRead())
			return null;
		try {
			fis = new FileInputStream(file);

			try {
				byte[] buf = new byte[fis.available()];
				fis.read(buf);
				String str = new String(buf);
				fis.close();
				// Example: the content '{..},\n{..},\n' cut at its last comma gives '{..},\n{..}'.
				// With no comma the index is -1, so substring throws, the empty catch swallows it,
				// and the method returns null.
				int index = str.lastIndexOf(",");
				retStr = str.substring(0, index);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return retStr;
	}

	/*
	 * 向服务器上传数据，使用线程
	 */
	private static class UploadThread extends Thread {
		/**
		 * Cleared when there is no device id, or when a pass finds no record file from an earlier
		 * day; either case ends run.
		 */
		private boolean isrun = true;

		public void run() {
			while (isrun) {
				try {
					// Passes repeat every half second, so a file whose upload fails is sent again
					// on the next pass.
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				File dir = new File(ToolUtil
						.getDefaultRYCPath(CrashHandler.getInstance()
								.getApplicationContext())
						+ "/files");
				if (!dir.exists()) {
					dir.mkdirs();
					// A directory that was just created holds no files, so the rest of the pass is
					// skipped.
					continue;
				}

				String url = CrashHandler.getInstance()
						.getApplicationContext().getResources()
						.getString(R.string.Remember_url);
				String devices_id = ControlPad.GetInstance().getDevices_id();
				if (devices_id == null) {
					isrun = false;
					break;
				}

				int FileCount = 0;
				File[] fs = dir.listFiles();
				for (File f : fs) {
					boolean ok = false;
					String fileExt = FileUtils.getFileExtension(f.getPath());
					if (!fileExt.endsWith("Rem"))
						continue;

					Date dte = new Date();

					String todayText = dateFormat.format(dte);
					Date today, fileDate;
					try {
						today = dateFormat.parse(todayText);
					} catch (Exception e) {
						today = null;
					}

					try {
						fileDate = dateFormat.parse(FileUtils
								.getFileNameWithoutExtension(f.getPath()));
					} catch (ParseException e) {
						e.printStackTrace();
						continue;
					}
					// Only days strictly before today are sent, because today's file may still be
					// appended to. Any such file keeps the thread running for another pass,
					// whether or not its upload succeeds.
					if (today == null || !fileDate.before(today))
						continue;
					else
						FileCount = 1;
					String records = readFileContent(CrashHandler.getInstance()
							.getApplicationContext(), f.getPath());
					Context context = CrashHandler.getInstance()
							.getApplicationContext();
					AQuery aQuery = new AQuery(context);
					AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();

					cb.url(url).type(JSONObject.class);
					cb.param("deviceId", devices_id);
					// Stored records are separated by commas, so the brackets make them a single
					// JSON array.
					cb.param("data", "[" + records + "]");
					cb.header("accept", "application/json; charset=utf-8");
					cb.timeout(5 * 1000);
					// sync blocks this worker thread until the response arrives or the 5 second
					// timeout runs out.
					aQuery.sync(cb);
					JSONObject response = cb.getResult();
					if (response == null) {
						continue;
					}
					try {
						ok = response.getBoolean("success");
					} catch (JSONException e) {
						e.printStackTrace();
						continue;
					}
					if (ok) {

						// A server reply with success true marks the day as delivered, and the
						// file is renamed with .Send appended.
						f.renameTo(new File(f.getPath() + ".Send"));
					}
				}
				if (FileCount == 0) {
					this.isrun = false;
					break;
				}
			}
		}

		public synchronized void start() {
			super.start();
		}

	}
}
