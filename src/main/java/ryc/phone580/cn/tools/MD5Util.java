package ryc.phone580.cn.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of files, as lower-case hex text.
 */
public class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getFileMD5String(String path) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		byte[] md5 = digest.digest();
		char[] text = new char[md5.length * 2];
		for (int i = 0; i < md5.length; i++) {
			text[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
			text[i * 2 + 1] = HEX[md5[i] & 0x0f];
		}
		return new String(text);
	}
}
