/*
 * Static helpers for file and string encryption, choosing storage folders, clearing download
 * state, reading device network details, and reading metadata and resources from an APK that is
 * not installed. decodeLxApkFile uses the class-wide DES key and IV to decrypt a file, while
 * encrypt and decrypt derive an AES key from a password string and move ciphertext as uppercase
 * hex through toHex and toByte. getSdCardPath picks a writable volume with more than 20 MB free,
 * and every default-path helper builds its folder on that result, falling back to app-private
 * storage when it returns an empty string. getApkDownloadPath reads a stored setting to choose
 * between these paths.
 */
package ryc.phone580.cn.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ryc.phone580.cn.OrderSqlite.RYCSettingConfigOperator;
import ryc.phone580.cn.R;

public class ToolUtil {
	/* DES密钥占位，需替换为实际密钥 */
	private static byte desKey[] =new byte[8];
	static {
	desKey[0]=0x00;
	desKey[1]=0x00;
	desKey[2]=0x00;
	desKey[3]=0x00;
	desKey[4]=0x00;
	desKey[5]=0x00;
	desKey[6]=0x00;
	desKey[7]=0x00;
	}
	
	/**
	 * Initialization vector for the CBC decryption in decodeLxApkFile; encrypted files decode
	 * correctly only if they were written with this same IV and desKey.
	 */
	private static byte desIv[] =new byte[8];
	static {
		desIv[0]=0x2b;
		desIv[1]=(byte) 0x86;
		desIv[2]=0x1c;
		desIv[3]=(byte) 0xe3;
		desIv[4]=(byte) 0xba;
		desIv[5]=0x00;
		desIv[6]=(byte) 0xc1;
		desIv[7]=(byte) 0x7f;
		}
	
	
    	/*1.解码*/
	public static void decodeLxApkFile(File srcFile, File destFile) throws Exception {
		/* 1.Cipher对象实际完成加解密操作 */
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		/* 2.使用DESKeySpec对象设置密钥参数 */
		DESKeySpec keySpec = new DESKeySpec(desKey);
		/* 3.指定使用DES算法 */
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		/* 4.获取SecretKey对象 */
		SecretKey key = keyFactory.generateSecret(keySpec);
		/* 5.初始化Cipher对象，设置为解密模式 */
		IvParameterSpec param = new IvParameterSpec(desIv);
		// Key, IV and mode must all match the encryption side, or the padding check fails when the
		// final block is processed.
		cipher.init(Cipher.DECRYPT_MODE, key, param);
		/* 6.执行解密 */
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		CipherOutputStream cos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcFile);
			/*临时解码文件路径（未使用）*/
			File tempFile=new File(srcFile.getPath()+".decode");
			// The destination is opened, and an existing file truncated, before any byte is read,
			// so a failed decode still leaves destFile replaced.
			fos = new FileOutputStream(destFile);
			bis = new BufferedInputStream(fis);
			bos = new BufferedOutputStream(fos);
			// Plaintext flows out of the decrypting stream into the buffered stream and then into
			// destFile.
			cos = new CipherOutputStream(bos, cipher);
			byte temp[] = new byte[4096];
			int readLen = 0;
			// Each chunk of up to 4096 bytes is pushed through the cipher, which holds back the
			// last partial block until it is closed.
			while (-1 != (readLen = bis.read(temp, 0, temp.length))) {
				cos.write(temp, 0, readLen);
			}
		} finally {
			// The cipher stream is closed first so that its final, padding-stripped block is
			// flushed into bos while bos and fos are still open.
			if (cos != null) {
				cos.close();
			}
			if (bis != null) {
				bis.close();
			}
			if (bos != null) {
				bos.close();
			}
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	/**
	 * Encrypts with a key derived from the password's bytes and returns uppercase hex, so
	 * decrypt(key, encrypt(key, s)) gives s back.
	 */
	public static String encrypt(String key, String content)
			throws Exception {
		return toHex(aesEncrypt(generateAesKey(key.getBytes()), content.getBytes()));
	}

	/**
	 * Expects the hex text made by encrypt, and decodes the bytes with the platform default
	 * charset.
	 */
	public static String decrypt(String key, String content)
			throws Exception {
		byte[] enc = aesDecrypt(generateAesKey(key.getBytes()), toByte(content));
		return new String(enc);
	}

	/**
	 * Seeds a SHA1PRNG generator with the password bytes before the AES KeyGenerator uses it, so
	 * the same password is meant to yield the same 128-bit key in encrypt and decrypt.
	 */
	private static byte[] generateAesKey(byte[] feed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(feed);
		kgen.init(128, sr);
		SecretKey skey = kgen.generateKey();
		return skey.getEncoded();
	}

	private static byte[] aesEncrypt(byte[] key, final byte[] clear)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		// The bare "AES" transformation picks the provider's default mode and padding, and
		// aesDecrypt must ask for the same transformation to read the result.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(clear);
	}

	private static byte[] aesDecrypt(byte[] key, final byte[] encrypted)
			throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(encrypted);
	}

	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	public static byte[] toByte(String hexString) {
		// Each byte takes two hex digits, so an odd trailing character is ignored; "7F0" gives one
		// byte. Integer.valueOf("FF",16) is 255, and byteValue turns it into -1.
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		return result;
	}
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		// Each byte becomes exactly two characters, so the buffer is sized at twice the input
		// length.
		StringBuffer result = new StringBuffer(2*buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}
	private static final String HEX="0123456789ABCDEF";
	private static void appendHex(StringBuffer sb, byte b) {
		// The mask after the shift drops the sign bits that >> copies in for negative bytes; byte
		// -1 (0xFF) gives "F" and "F".
		sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
	}
	/**
	 * 描述：清除下载缓存，返回成功状态
	 * @param folderPath 下载文件的路径列表
	 * @param context android.content
	 * @return 列表非空返回true
	 */
	public static boolean CleanDownloadData(List<String> folderPath,Context context){
		// 清空下载管理器状态，删除文件
		if(folderPath.size()>0){
			// For each path that exists, all rows at the download provider URI are deleted with a
			// null selection, and then the file is removed. Any failure is swallowed, and the loop
			// goes on.
			for (String path : folderPath) {
				File f=new File(path);
				if (f.exists()) {
					try {
						Uri mUri = Uri.parse("content://downloads/my_downloads");
						context.getContentResolver().delete(mUri, null, null);
						f.delete();
					} catch (Exception e) {
						
					}
			
				}
			}
			// True whenever the list is not empty, whether or not any deletion worked.
			return true;
		}
		return false;
	}
	
	
	/**
	 * 清空下载管理器状态数据
	 * @param context
	 */
	public static void InitDownloadManagerData(Context context){
		try
		{		
			// Runtime.exec starts chmod without waiting for it to finish, so the permission change
			// may not be in effect yet when the cleanup below runs.
			Runtime.getRuntime().exec("chmod 777 /data/data/com.android.providers.downloads/databases/downloads.db");
			List<String> list =new ArrayList<String>();
			list.add("/data/data/com.android.providers.downloads/databases/downloads.db");		
			// Passing the provider database path makes CleanDownloadData clear the download rows
			// and then delete that database file, if it exists.
			ToolUtil.CleanDownloadData(list,context);
		}
		catch(java.lang.Exception ex)
		{
			Shell_Log.d("DownloadManager", ex.getMessage());
		}	
		
	}
	
	
	
	/**
	 * description: 获取软件在sdcard默认的保存书籍位置
	 * @return
	 */
	public static String getRYCBookSdcardDefaultPath(){
		String rycPathString;
		String rycBookPathString;
		boolean bl = true;
		rycPathString=ToolUtil.getSdCardPath();
		// With no usable SD card, the method returns an empty string rather than an
		// internal-storage path.
		if(rycPathString.equals("")){	
			bl=false;
		}
		if(bl){
			// Returns "<sd>/RYC/book" once the folder exists or can be made; if mkdirs fails, it
			// returns "".
			rycBookPathString=rycPathString+"/"+"RYC/book";
			File dirFile=new File(rycBookPathString);
			if(!dirFile.exists()){
				if (!dirFile.mkdirs()) {	
					bl = false;
				}  
			} 
			if(bl){
				rycPathString=rycBookPathString;
			}else{
				rycPathString="";
			}	
		}
		return rycPathString;
	}	
	
	
	/**
	 * description: 获取软件在sdcard默认保存位置
	 * @param mContext 上下文
	 * @return sdcard位置或手机内存位置
	 */
	public static String getDefaultRYCPath(Context mContext){
		String rycPathString;
		String basePathString;
		boolean bl = true;
		basePathString=ToolUtil.getSdCardPath();
		if(basePathString.equals("")){	
			// Unlike the book path, this falls back to the app's internal files directory when no
			// SD card qualifies.
			basePathString=mContext.getFilesDir().getPath();
		}
		rycPathString=basePathString+"/"+"RYC";
		File dirFile=new File(rycPathString);
		if(!dirFile.exists()){
			if (!dirFile.mkdirs()) {	
				bl = false;
			}  
		} 
		if(bl){
			rycPathString=rycPathString.toString();
		}else{
			// If RYC cannot be created, the bare base directory is returned instead of failing.
			rycPathString=basePathString.toString();
		}
		return rycPathString;
	}	
	
	/*2.获取下载位置*/
	public  static String getDefaultAPKDownloadPath(Context mContext){
		String downloadPathString;
		String apkPath,ryc;
        boolean bl = true;
        ryc=mContext.getString(R.string.downloadpath);
		downloadPathString=ToolUtil.getSdCardPath();
		if(downloadPathString.equals("")){	
			// This cache-dir fallback ends with "/", while the SD-card results below do not, so
			// callers joining file names get different separators.
			downloadPathString=mContext.getCacheDir().getPath().toString()+"/";
		}else{				
				// The subfolder name comes from the downloadpath string resource.
				apkPath=downloadPathString+"/"+ryc;
				File dirFile=new File(apkPath);
				if(!dirFile.exists()){
					if (!dirFile.mkdirs()) {	
						bl = false;
					}  
				} 
				if(bl){
					downloadPathString=apkPath.toString();
				}else{
					downloadPathString=downloadPathString.toString();
				}
		}
		return downloadPathString;
	}
	
	
	/*3.获取sdcard位置*/
	public static String getSdCardPath() {
		File file = null;
		StatFs sf;
		boolean bl = true;
		long availSize = 0;
		long blockSize = 0;
		long availBlockCount = 0;
		String devID = "";
		try {
			// The first source tried is the vold mount table. If reading it throws anywhere, the
			// catch block tries environment variables instead.
			FileReader fr = new FileReader("/system/etc/vold.fstab");
			BufferedReader bufferedFR = new BufferedReader(fr);
			while (bufferedFR.ready()) {
				String tempStr = bufferedFR.readLine().trim();
				if (tempStr.startsWith("dev_mount")) {			
					// Fields are split on single spaces, so a line like "dev_mount sdcard
					// /mnt/sdcard auto /devices" gives line[2] as the mount point.
					String[] line = tempStr.split(" ");
					if (line.length >= 5) {
						if (line[0].equals("dev_mount")) {
							if (line[1].equals("sdcard")) {
								bufferedFR.close();
								
								bl = pathExists(line[2]);
								if (bl) {
									file =new File(line[2]);
									bl=file.canWrite();				
									if (bl) {
										sf = new StatFs(line[2]);
										blockSize = sf.getBlockSize();
										availBlockCount = sf.getAvailableBlocks();
										// This yields free megabytes: blockSize 4096 times 10240
										// free blocks is 41943040 bytes, which is 40 MB, above the
										// 20 MB limit.
										availSize = blockSize * availBlockCount / 1024 / 1024;
										if (availSize > 20) {
											return line[2];
										}
									}
								}
							}
						}
					}		
				}		
			}
		} catch (Exception e) {
			devID = "";
			Map<String, String> map = System.getenv();
			if(map.containsKey("SECONDARY_STORAGE")){
				// SECONDARY_STORAGE can list several volumes separated by colons, and only the
				// first is checked.
				devID=map.get("SECONDARY_STORAGE").split(":")[0];
			}else if(map.containsKey("EXTERNAL_STORAGE")){
				devID=map.get("EXTERNAL_STORAGE");
			}
			
			bl = pathExists(devID);
			if (!bl) {		
			}else{
				file =new File(devID);
				bl=file.canWrite();
				if (!bl) {			
				}else{								
					sf = new StatFs(devID);
					blockSize = sf.getBlockSize();
					availBlockCount = sf.getAvailableBlocks();
					availSize = blockSize * availBlockCount / 1024 / 1024;
					if (availSize > 20) {
						return devID;
					}
				}
			}
		}
					
		
		// This stage is reached when the fstab scan ends without a qualifying card or when the
		// catch block's candidate fails; it checks the platform's primary external storage against
		// the same tests.
		devID=Environment.getExternalStorageDirectory().getPath();	
		bl = pathExists(devID);
		if (!bl) {		
		}else{
			file =new File(devID);
			bl=file.canWrite();
			if (!bl) {			
			}else{								
				sf = new StatFs(devID);
				blockSize = sf.getBlockSize();
				availBlockCount = sf.getAvailableBlocks();
				availSize = blockSize * availBlockCount / 1024 / 1024;
				if (availSize > 20) {
					return devID;
				}
			}
		}
	
	
		/*遍历外部存储的上级目录，查找可写且空间足够的位置*/
		File externalStorageDirectory = Environment.getExternalStorageDirectory();
		if(externalStorageDirectory!=null){
			// As a last resort, every sibling of the external storage directory is scanned in
			// listing order, and the first writable one with more than 20 MB free is returned.
			File[] listFiles = externalStorageDirectory.getParentFile().listFiles();
			if (listFiles != null) {
				for (int i = 0; i < listFiles.length; i++) {
					if (listFiles[i].canWrite()&&pathExists(listFiles[i].getPath())) {
						sf = new StatFs(listFiles[i].getPath());
						availBlockCount = sf.getAvailableBlocks();
						blockSize = sf.getBlockSize();
						if (blockSize * availBlockCount / 1024 / 1024 > 20) {
							devID = listFiles[i].getPath();
							return devID;
						}
					}
				}
			}
		}
		// An empty string means no candidate passed, and the path helpers above test for exactly
		// this value.
		return "";
	}
	
	private static boolean pathExists(String path) {
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * 获取本机WIFI的MAC地址
	 * @param context
	 * @return
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Returns the MAC that WifiManager reports for the current connection.
		return wifi.getConnectionInfo().getMacAddress();
	}
	
	/**
	 * 获取移动设备本地IP
	 * @return
	 */
	public static String getLocalIpAddress(){
		try {    
			// Interfaces and addresses are taken in enumeration order, and the first non-loopback
			// address wins, which may be IPv6; the method returns null if none is found or the
			// interfaces cannot be listed.
			for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {    
				NetworkInterface intf = en.nextElement();    
				for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {    
					InetAddress inetAddress = enumIpAddr.nextElement();    
					if (!inetAddress.isLoopbackAddress()) { return inetAddress.getHostAddress().toString(); }    
				}    
			}    
		}catch (SocketException ex){    
		}    
		return null;
	}   
	
	/**
	 * 获取未安装APK图标
	 * @param context
	 * @param apkPath
	 * @return
	 */
	public static Drawable loadUninstallApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source fields at the archive makes loadIcon read the icon from the APK
            // file and not from an installed package.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            Drawable icon = appInfo.loadIcon(pm);
            return icon;
        }
        return null;
    }
	
	/**
	 * 获取未安装APK包名
	 * @param context
	 * @param apkPath
	 * @return 
	 */
	public static String loadUninstallApkPKG(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
        	// Returns null when the archive cannot be parsed as a package.
        	String pkg = info.packageName;
            return pkg;
        }
        return null;
    }
	/**
	 * 描述：获取资源
	 * @param context android.content
	 * @param path apk文件路径
	 */
	public static Resources getResources(Context context,String path) throws Exception {
		// 通过反射创建AssetManager并加入资源路径
		Class<?> assetManagerClazz = Class.forName("android.content.res.AssetManager");
		Constructor<?> constructor = assetManagerClazz.getConstructor();
		Object newInstance = constructor.newInstance();
		// AssetManager and addAssetPath are reached by reflection; the new AssetManager gets the
		// APK path as its asset source.
		Method methodAddAssetPath = assetManagerClazz.getDeclaredMethod("addAssetPath", String.class);
		methodAddAssetPath.invoke(newInstance, path);
		    
		Class<?> resClazz = Resources.class;
		Resources resources = context.getResources();
		// The constructor is looked up using the runtime classes of the host's DisplayMetrics and
		// Configuration. The new Resources then resolves the APK's resources with the current
		// screen and configuration.
		Constructor<?> constructorResources = resClazz.getConstructor(assetManagerClazz, resources.getDisplayMetrics().getClass(), resources.getConfiguration().getClass());
		Resources newInstance2 = (Resources) constructorResources.newInstance(newInstance, resources.getDisplayMetrics(), resources.getConfiguration());
		return newInstance2;
	}

	/**
	 * description: 获取在软件下载的apk路径
	 * @param mContext
	 * @return
	 */
	public static String getApkDownloadPath(Context mContext){
		String downloadPathString="";
		boolean downloadMode = true;
		// Reads the stored download-location choice, using the default-location label when nothing
		// is stored.
		String mSetUsing = RYCSettingConfigOperator.GetInstance().query("setting_dload_path", "应用默认位置");
		// The default-location label selects getDefaultAPKDownloadPath; for any other stored
		// value, the method returns an empty string.
		if(mSetUsing.equalsIgnoreCase("应用默认位置")){
			downloadPathString = getDefaultAPKDownloadPath(mContext);
			downloadMode = false;
		}
		if(downloadMode){
			if(mSetUsing.equalsIgnoreCase("SD卡")){
			}else if(mSetUsing.equalsIgnoreCase("手机内存")){	
			}
		}
		return downloadPathString;
	}
}
