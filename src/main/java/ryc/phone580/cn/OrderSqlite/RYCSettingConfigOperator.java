/*
 * Keeps application settings as key/value rows in the config table and caches three of them in
 * fields. Init opens the database for a Context, then reloads the Wi-Fi switch, the preload switch
 * and the download path from the table into those fields, and callers read them through the
 * getters. update and query work directly on the table, while the setters only change the cached
 * fields. A setting therefore survives a restart only if it is also written with update.
 */
package ryc.phone580.cn.OrderSqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import ryc.phone580.cn.tools.ToolUtil;

/**
 * 系统配置项
 */
public class RYCSettingConfigOperator {

    private SQLiteDatabase database;
    private RYCSettingConfigHelper configHelper;
    private Context context;

    private static RYCSettingConfigOperator instance;

    public static RYCSettingConfigOperator GetInstance(){
        if(instance == null){
            instance = new RYCSettingConfigOperator();
        }
        return instance;
    }

    public  void Init(Context ctx){
        // A new Context closes any open helper and database before reopening. The same Context
        // skips straight to loadSettings, so settings are re-read on every Init call.
        if (context != ctx) {
            context = ctx;
            if (configHelper != null) {
                configHelper.close();
            }
            try {
                if(database != null){
                    database.close();
                }
                // An empty SD card path keeps the database in the app's default database location.
                if ("".equals(ToolUtil.getSdCardPath())) {
                    configHelper = new RYCSettingConfigHelper(context);
                    try {
                        database = configHelper.getWritableDatabase();
                        if (database == null) {
                            System.out.print("数据库加载出错，原因：");
                        }
                    } catch (Exception e) {
                        System.out.print("数据库加载出错，原因：" + e);
                    }
                } else {
                    // 数据库
                    String path = ToolUtil.getDefaultRYCPath(ctx) + "/Data/";
                    File f = new File(path);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    // Otherwise an empty config file is created under the RYC /Data/ folder. If
                    // the app-internal config database exists, its bytes are copied over that
                    // file, replacing what it held. The helper then opens the database through a
                    // DatabaseContext built on ctx.
                    f = new File(path + "config");
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    File dbFile = context.getDatabasePath("config");
                    File newFile = new File(dbFile.getPath());
                    if (newFile.exists()) {
                        FileInputStream inputStream = null;
                        FileOutputStream fileOutputStream = null;
                        try {
                            inputStream = new FileInputStream(newFile);
                            dbFile = f;
                            FileChannel inChannel = inputStream.getChannel();
                            fileOutputStream = new FileOutputStream(dbFile);
                            FileChannel outChannel = fileOutputStream.getChannel();
                            // transferFrom copies up to inChannel.size() bytes starting at
                            // position 0. The finally block closes both streams whether or not the
                            // copy threw.
                            outChannel.transferFrom(inChannel, 0, inChannel.size());
                            // 把inputStream、FileChannel关闭
                            inputStream.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (inputStream != null)
                                inputStream.close();
                            if (fileOutputStream != null)
                                fileOutputStream.close();
                        }
                    }

                    DatabaseContext databaseContext = new DatabaseContext(ctx);
                    configHelper = new RYCSettingConfigHelper(
                            databaseContext);
                    try {
                        database = configHelper.getWritableDatabase();
                        if (database == null) {
                            System.out.print("数据库加载出错，原因：");
                        }
                    } catch (Exception e) {
                        System.out.print("数据库加载出错，原因：" + e);
                    }
                }
            } catch (Exception e) {
                // Any failure while preparing files is only printed, and loadSettings still runs.
                // With no open database, query throws internally and falls back to the defaults.
                e.printStackTrace();
            }
        }

        loadSettings();

    }

    private void loadSettings(){
        // Missing keys turn both switches on and set the fixed default path text. Any stored text
        // other than "true" turns a switch off. Reads go through the static instance, so this
        // relies on the object having come from GetInstance.
        setWifiOn("true".equals(instance.query("setting_wifi_config",String.valueOf(true))));
        setLoadOn("true".equals(instance.query("setting_dload_config",String.valueOf(true))));
        setMdLoadPath(instance.query("setting_dload_path","应用默认位置"));
    }

    /**
     * 更新配置项
     *
     * @param key
     * @param value
     */
    public void update(String key, String value) {
        ContentValues cont = new ContentValues();
        cont.put("key", key);
        cont.put("value", value);
        // Works as an upsert: every row with the key gets the new value, and a row is inserted
        // only when none changed. The update and insert are separate calls, not one transaction.
        // The database must already be open, or a NullPointerException is thrown.
        int i = database.update("config", cont, "key=?", new String[] { key });
        if (i == 0) {
            database.insert("config", null, cont);
        }
    }

    /**
     * 查询配置项，不存在时返回默认值
     *
     * @param key
     * @return
     */
    public String query(String key, String def) {
        try {
            // Returns the first matching row's value, which is null if null was stored. No
            // matching row, a closed cursor or any exception returns def.
            Cursor cursor = database.query("config", null, "key =?",
                    new String[] { key }, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
                cursor.moveToFirst();
                String value = cursor.getString(cursor.getColumnIndex("value"));
                cursor.close();
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * Set by loadSettings from setting_dload_path, and null until Init runs.
     */
    private String mdLoadPath;

    public String getMdLoadPath() {
        return mdLoadPath;
    }

    public void setMdLoadPath(String mdLoadPath) {
        this.mdLoadPath = mdLoadPath;
    }

    /**
     * wifi 加载开关
     */
    private boolean wifiOn = true;

    /**
     * Returns the value cached by loadSettings, or true before Init. It is not re-read from the
     * table.
     */
    public boolean isWifiOn() {
        return wifiOn;
    }

    public void setWifiOn(boolean wifiOn) {
        this.wifiOn = wifiOn;
    }

    /**
     * 预加载开关
     */
    private boolean loadOn = true;

    /**
     * Returns the cached setting_dload_config switch, or true before Init has loaded it.
     */
    public boolean isLoadOn() {
        return loadOn;
    }

    public void setLoadOn(boolean loadOn) {
        this.loadOn = loadOn;
    }
}
