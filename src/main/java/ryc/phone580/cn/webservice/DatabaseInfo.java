/*
 * Holds the parsed ROOT reply of the mobile data sync, nesting one DatasetInfo.
 */
package ryc.phone580.cn.webservice;

public class DatabaseInfo {
	public String ERROR_MESS;
	public String ERROR_ID;
	public DatasetInfo MOBILE_DATASET ;
}
