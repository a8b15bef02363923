/*
 * A SQLiteOpenHelper for the FBSModelDatabases database at version 1. Its onCreate builds a single
 * phonetype table of text columns keyed by an autoincrement ID.
 */
package ryc.phone580.cn.OrderSqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ModelIdOpenHelper extends SQLiteOpenHelper {

	public static final int Version = 1;
	public static final String SQLName = "FBSModelDatabases";
	
	public ModelIdOpenHelper(Context context){
		super(context,SQLName,null,Version);
	}	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database is first created. onUpgrade does nothing, so raising
		// Version would leave this table as it is.
		String phoneType= "create table phonetype (" + "ID integer primary key autoincrement, " 
				+ "MODEL_ID text, " 
				+ "MODEL_NAME text, " 
				+ "USB_ID text, " 
				+ "HID text, " 
				+ "VID text, "
				+ "VENDOR_NAME text)";		
		db.execSQL(phoneType);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
