/*
 * Copies the body of an HTTP URL into a local file and reports the outcome as a boolean rather
 * than throwing.
 */
package ryc.phone580.cn.webservice;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Download {
	/**
	 * A malformed URL or any IOException makes this return false, with the stack trace printed.
	 * The loop reads in 1204-byte chunks.
	 */
	public static boolean httpDownload(String httpUrl, String fileName) {
		boolean downloaded=false;
		URL url = null;
		try {
			url = new URL(httpUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return downloaded;
		}
		try {
			// 打开连接
			URLConnection con = url.openConnection();
			// 输入流
			InputStream is = con.getInputStream();
			FileOutputStream fs = new FileOutputStream(fileName);
			byte[] bs = new byte[1204];
			int len;
			while ((len = is.read(bs)) != -1) {
				fs.write(bs, 0, len);
			}
			is.close();
			fs.close();
			// Set only after both streams have closed without error.
			downloaded=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return downloaded;
	}
}
