/*
 * Download location and expected MD5 of the model data file.
 */
package ryc.phone580.cn.webservice;

public class DatasetInfo {
	public String PATH;
	public String MD5;
}
