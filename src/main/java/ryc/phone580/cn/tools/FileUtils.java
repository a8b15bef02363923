package ryc.phone580.cn.tools;

import java.io.File;

/**
 * File name helpers.
 */
public class FileUtils {

	/**
	 * The text after the last "." of the file name, e.g. "Rem" for "/a/2015-01-02.Rem"; "" when
	 * the name has none.
	 */
	public static String getFileExtension(String filePath) {
		if (filePath == null)
			return "";
		String name = new File(filePath).getName();
		int dot = name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(dot + 1);
	}

	/**
	 * The file name without its folder and its last extension, e.g. "2015-01-02" for
	 * "/a/2015-01-02.Rem".
	 */
	public static String getFileNameWithoutExtension(String filePath) {
		if (filePath == null)
			return "";
		String name = new File(filePath).getName();
		int dot = name.lastIndexOf('.');
		return dot == -1 ? name : name.substring(0, dot);
	}
}
