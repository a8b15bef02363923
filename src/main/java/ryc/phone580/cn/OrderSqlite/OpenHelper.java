/*
 * Creates the local order database FBSdatebase6 the first time it is opened. It holds one myOrder
 * table with one row per order, with customer, payment, device, app-result and date columns. The
 * schema version is fixed at 1 and onUpgrade does nothing, so a changed column list only reaches
 * devices that create the database fresh.
 */
package ryc.phone580.cn.OrderSqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OpenHelper extends SQLiteOpenHelper {
	public static final String SQLName = "FBSdatebase6";
	public final static int Version = 1;

	public OpenHelper(Context context) {
		super(context, SQLName, null, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        //REMARK 为自定义的验证码。
		String createTable = "create table myOrder (ID integer primary key autoincrement," +
				" WORK_ORDER_ID text," +
				" CUST_NO text," +
				" CUST_NAME text," +
				" PAY_NO text," +
				" SERVICE_ID text," +
				" PAY_METHOD text," +
				" PAY_RATE integer," +
				" IS_MONTH_CYCLE integer," +
				" REMARK text," +
				" OPER_USER_ID text," +
				" MODEL_ID text," +
				" IMEI text," +
				" CURR_SYSTEM_VERSION text,"+
				" RUN_OPER_SYSTEM text," +
				" SUB_OPER_USER_ID text," +
				" CLIENT_TYPE text," +
				" MOBILE_MAC_ADDR text," +
				" MOBILE_INST_ID text," +
				" LEV_CHANNEL_ID text," +
				" IMSI text," +
				" MOBILE_NUM text," +
				" IS_OFFLINE_ORDER integer," +
				" SUCCEE_APPS text," +
				" FAIL_APPS text," +
				" REPEAT_APPS text,"
				+ " LOCAL_DATE text,"
				+ " IS_LOCAL_DATE_ERROR integer,"
				+ " APP_INSTALL_INFO text,"
				+ " APP_RPS text,"
				+ " CLIENT_IP text,"
				+ " CLIENT_MAC text,"
				+ " PROD_RUN_VERSION text,"
				+ " COMMIT_LOCAL_DATE text)";
		// ID is the autoincrement key. OrderSQLiteOperater mixes this ID into REMARK, so a row's
		// check value only holds while its ID stays unchanged.
		db.execSQL(createTable);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
