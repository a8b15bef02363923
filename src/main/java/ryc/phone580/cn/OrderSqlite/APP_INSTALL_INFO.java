/*
 * Holds the successful, failed and repeat app lists as strings that start empty. APP_RPS is left
 * null.
 */
package ryc.phone580.cn.OrderSqlite;

public class APP_INSTALL_INFO {
	public APP_INSTALL_INFO(){
		SUCCEE_APPS = "";
		FAIL_APPS = "";
		REPEAT_APPS = "";
	}
	public String SUCCEE_APPS;
	public String FAIL_APPS;
	public String APP_RPS;
	public String REPEAT_APPS;
}
