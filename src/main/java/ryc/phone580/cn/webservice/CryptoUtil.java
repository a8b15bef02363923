/*
 * Encrypts and decrypts files and strings with DES in CBC mode with PKCS5 padding. The
 * String-keyed overloads turn key and IV into bytes with the platform default charset, then
 * delegate to the byte-array overloads, each of which builds a fresh Cipher per call. String
 * encryption returns the ciphertext as Base64 text, and string decryption expects that Base64 text
 * back. The static key and IV fields are what the other classes here pass for network payloads and
 * the downloaded data file.
 */
package ryc.phone580.cn.webservice;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;

public class CryptoUtil {
	/**
	 * These mirror the Cipher constants. cryptStringByDES compares the mode only against
	 * ENCRYPT_MODE, so any other accepted mode takes the Base64-decoding branch.
	 */
	public static int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
	public static int DECRYPT_MODE = Cipher.DECRYPT_MODE;
	/**
	 * DESKeySpec needs at least 8 key bytes and uses the first 8, otherwise it throws
	 * InvalidKeyException. For CBC, init rejects an IV that is not exactly 8 bytes.
	 */
	public static String deskeyS = "KEY_HERE";
	public static String desIvS = "IV_HERE_";

	/**
	 * 使用指定的模式和秘钥执行文件加密！
	 * 
	 * @param mode
	 *            加密模式[Cipher.ENCRYPT_MODE:加密;Cipher.DECRYPT_MODE:解密]
	 * @param file
	 *            源文件
	 * @param target
	 *            目标文件
	 * @param key
	 *            秘钥
	 * @throws Exception
	 */
	public static void cryptFileByDES(int mode, File file, File target,String key,String iv)throws Exception  {
		cryptFileByDES(mode, file, target, key.getBytes(), iv.getBytes());
	}

	public static void cryptFileByDES(int mode, File file, File target,byte[] keyB,byte[] ivB)throws Exception  {
		Cipher cipher = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		BufferedInputStream bin = null;
		BufferedOutputStream bout = null;
		CipherOutputStream cout = null;

		try {
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec keySpec = new DESKeySpec(keyB);
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			IvParameterSpec ivSpec = new IvParameterSpec(ivB);
			cipher.init(mode, key, ivSpec);
			in = new FileInputStream(file);
			out = new FileOutputStream(target);
			bin = new BufferedInputStream(in);
			bout = new BufferedOutputStream(out);
			// Closing cout first in the finally block is what calls doFinal and writes the last
			// padded block through bout. PKCS5 padding rounds the output up to the next multiple
			// of 8, so a 10-byte file encrypts to 16 bytes and a 16-byte file to 24.
			cout = new CipherOutputStream(bout, cipher);
			byte[] buffer = new byte[4096];
			for (int readLen = -1; (readLen = bin.read(buffer, 0, buffer.length)) != -1;) {
				cout.write(buffer, 0, readLen);
			}
		} catch (Exception e) {
			// Any failure, such as a bad key length, a missing file or bad padding on decrypt,
			// reaches the caller after the finally block closes whatever was opened.
			throw e;
		} finally {
			if (cout != null)
				cout.close();
			if (bin != null)
				bin.close();
			if (bout != null)
				bout.close();
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}

	/**
	 * 使用指定的模式和秘钥执行字符串加密！
	 * 
	 * @param mode
	 *            加密模式[Cipher.ENCRYPT_MODE:加密;Cipher.DECRYPT_MODE:解密]
	 * @param input
	 *            原字符串
	 * @param key
	 *            秘钥
	 * @throws Exception
	 */
	public static String cryptStringByDES(int mode, String input, String key,
			String iv) throws Exception {
		return cryptStringByDES(mode, input, key.getBytes(), iv.getBytes());
	}

	public static String cryptStringByDES(int mode, String input, byte[]keyB,
			byte[] ivB) throws Exception {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec keySpec = new DESKeySpec(keyB);
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(
					keySpec);
			IvParameterSpec ivSpec = new IvParameterSpec(ivB);
			cipher.init(mode, key, ivSpec);
			byte[] sourceByte;
			byte[] resultByte;
			String result;
			if (Cipher.ENCRYPT_MODE == mode) {
				sourceByte = input.getBytes("UTF8");
				resultByte = cipher.doFinal(sourceByte);
				// Passing false to encodeBase64 disables line chunking, so the result is one
				// unbroken Base64 line.
				result = new String(Base64.encodeBase64(resultByte, false), "UTF-8");
				return result;
					
			}else{
				// Input that is not the Base64 of a ciphertext made with the same key and IV makes
				// doFinal throw, and the exception is rethrown.
				sourceByte = Base64.decodeBase64(input.getBytes("UTF8"));
				resultByte = cipher.doFinal(sourceByte);
				result = new String(resultByte, "UTF-8");
				return result;
			}
		} catch (Exception e) {
			throw e;
		}
	}
}
