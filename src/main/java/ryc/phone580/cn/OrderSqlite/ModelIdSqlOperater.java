/*
 * Keeps one shared SQLite connection to the phonetype table, finds a model ID by model name, and
 * can clear the table or run raw SQL against it. Callers get the singleton through GetInstance and
 * call Init with a Context before use. Each data method first checks the connection; if it is
 * missing or closed, the method calls Init with the stored Context and returns null or does
 * nothing when the connection is still unusable. The three data methods are synchronized on the
 * singleton and run one at a time, but Init is not synchronized.
 */
package ryc.phone580.cn.OrderSqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ModelIdSqlOperater {

    private SQLiteDatabase database;
    private ModelIdOpenHelper openHelper;
    private Context context;

    private static ModelIdSqlOperater instance;

    public static ModelIdSqlOperater GetInstance(){
        if(instance == null){
            instance = new ModelIdSqlOperater();
        }
        return instance;
    }
    //------------------------------------------------------------------------------------------------------------
    public  void Init(Context ctx){
        //ctx 必须为上下文
        if(context == ctx){
            // Passing the Context that is already stored returns here at once, without opening the
            // database again.
            return;
        }
        context = ctx;
        if(context!=null){
            openHelper  = new ModelIdOpenHelper(ctx);
            try{
                database =  openHelper.getWritableDatabase();
                if(database == null){
                    System.out.print("数据库加载出错，原因：");
                }
            }catch (Exception e){
                System.out.print("数据库加载出错，原因：" + e);
            }
        }
    }
    public synchronized String GetModid(String ModelName){
        if(database==null || !database.isOpen()){
            if(context ==null){
                return null;
            }else{
                Init(context);
                if(database==null || !database.isOpen()){
                    return null;
                }
            }
        }
        String sql = "SELECT * FROM phonetype WHERE MODEL_NAME LIKE ?";
        String modid = null;
        Cursor cursor = null;
        // The name is wrapped in % wildcards, so any MODEL_NAME that contains it matches; for
        // example "X1" also matches "X10". Only the first row's MODEL_ID is read, and the result
        // is null when no row matches.
        cursor = database.rawQuery(sql,new String[]{"%" + ModelName + "%"});
        if (cursor!=null&&cursor.getCount()>0) {
            cursor.moveToFirst();
            modid = cursor.getString(cursor.getColumnIndex("MODEL_ID"));
        }

        return modid;
    }


    public synchronized void DeletePhoneType(){
        if(database==null|| !database.isOpen()){
            if(context ==null){
                return ;
            }else{
                Init(context);
                if(database==null || !database.isOpen()){
                    return;
                }
            }
        }
        // Removes every row in phonetype. SQL errors are only printed, so the caller gets no
        // signal that the delete failed.
        String sql = "DELETE FROM phonetype";
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void InsertmodId(String sql){
        //1.判断数据库是否加载。如果未加载。加载数据库
        if(database==null|| !database.isOpen()){
            if(context ==null){
                return;
            }else{
                Init(context);
                if(database==null || !database.isOpen()){
                    return;
                }
            }
        }
        try {
            // The argument runs as a whole SQL statement rather than as bound values, so the
            // caller must pass a complete, valid statement. Failures are only printed.
            database.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
