/*
 * A ContextWrapper that puts database files in a Data folder under ToolUtil.getDefaultRYCPath
 * instead of the app's private database directory. getDatabasePath builds that path and creates
 * the folder and an empty file when needed. Both openOrCreateDatabase overloads open the returned
 * file directly. When getSdCardPath is empty, it shows a toast and returns null.
 */
package ryc.phone580.cn.OrderSqlite;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import ryc.phone580.cn.tools.ToolUtil;

public class DatabaseContext extends ContextWrapper {

	private Context context;

	public DatabaseContext(Context base) {
		super(base);
		this.context = base;
	}
	
	@Override
	public File getDatabasePath (String name) {
		String databasePath = "";
		if (ToolUtil.getSdCardPath().isEmpty()) {
			Toast.makeText(this.context, "SD卡不存在，请加载SD卡",
					Toast.LENGTH_SHORT).show();
		} else {
			boolean exist = true;
			String basePath = ToolUtil.getDefaultRYCPath(this.context)
					+ "/Data/";
			// basePath already ends in "/", so the joined path contains a double slash before
			// name. File collapses repeated separators.
			databasePath = basePath + "/" + name;
			File baseDir = new File(basePath);
			if (!baseDir.exists()) {
				baseDir.mkdirs();
			}
			File databaseFile = new File(databasePath);
			// An empty file is created in advance. If creation returns false or throws, exist
			// stays false and null is returned.
			if (!databaseFile.exists()) {
				exist = false;
				try {
					exist = databaseFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (exist) {

				return databaseFile;
			}
		}
		
		return null;	
	}
	
	@Override
	public SQLiteDatabase openOrCreateDatabase(String name,int mode, SQLiteDatabase.CursorFactory factory) {
		System.out.println("DatabaseContext : openOrCreateDatabase " + name);		
		// mode and factory are ignored. The database is opened at the redirected path with a null
		// cursor factory.
		return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name),
				null);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name,int mode,
			SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		System.out.println("DatabaseContext : openOrCreateDatabase " + name);		
		// Behaves like the three-argument overload; errorHandler is ignored too.
		return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name),
				null);
	}

}
