/*
 * Opens the SQLite database named config and, on first creation, makes a config table with an
 * autoincrement _id and text key and value columns. The version is fixed at 1 and onUpgrade does
 * nothing.
 */
package ryc.phone580.cn.OrderSqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RYCSettingConfigHelper extends SQLiteOpenHelper {

    public static final String RYC_CONFIG = "config";

    public RYCSettingConfigHelper(Context context) {
        super(context, RYC_CONFIG, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // config table
        db.execSQL("create table if not exists config(_id integer primary key autoincrement, key text,value text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
