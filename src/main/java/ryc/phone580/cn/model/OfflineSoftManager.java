/*
 * Saves downloaded software records to the local FinalDb database, one row per SoftId. addSoft
 * gets the database from CrashHandler on first use and looks the SoftId up. It then inserts a new
 * row or overwrites the existing one, first deleting the previously stored file when the MD5 has
 * changed. ClassType holds integer category codes.
 */
package ryc.phone580.cn.model;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalDb;

import ryc.phone580.cn.Data.FBSSoftInfo;

public class OfflineSoftManager {

    /**
     * Category codes 0 to 23 run consecutively; MINIAPP stands apart at 220.
     */
    public static class ClassType {
        public static final int BOUTIQUE = 0;//精品推荐
        public static final int HOTAPP = 1;//热门软件
        public static final int HOTGAME = 2;//热门游戏
        public static final int APP_TALKCHAT = 3;//通信聊天
        public static final int APP_WALLPAGE = 4;//桌面壁纸
        public static final int APP_VIDEO_IMG = 5;//音乐视频
        public static final int APP_BOOK_READING = 6;//图书阅读
        public static final int APP_SECURITY = 7;//安全管理
        public static final int APP_OFFICE = 8;//办公商务
        public static final int APP_LIFE = 9;//生活娱乐
        public static final int APP_WEBAREA = 10;
        public static final int APP_MAP = 11;//地图导航
        public static final int APP_SHOPING = 12;//网络购物
        public static final int APP_OTHER = 13;//其他软件
        public static final int GAME_CASUAL_PUZZLE = 14;//休闲益智
        public static final int GAME_ACTION = 15;//动作射击
        public static final int GAME_PUZZLE_GAME = 16;
        public static final int GAME_RACE = 17;
        public static final int GAME_ROLE_PLAY = 18;//角色扮演
        public static final int GAME_STRATEGY = 19;
        public static final int GAME_FLY_SHOOT = 20;//飞行射击
        public static final int GAME_CARD = 21;
        public static final int GAME_MANAGERMENT = 22;//经营管理
        public static final int GAME_OTHER = 23;//其他游戏
        public static final int MINIAPP = 220;
    }

    private static FinalDb database;

    public static boolean addSoft(FBSSoftInfo info) {
        if (database == null) {//单例获取数据库
            database = CrashHandler.getInstance().getFinalDb();
        }

        // Single quotes in the SoftId are doubled so the value stays one SQL string literal. For
        // example, an id of a'b becomes SoftId = 'a''b'.
        List<FBSSoftInfo> list = database.findAllByWhere(FBSSoftInfo.class, "SoftId = '" + String.valueOf(info.getSoftId()).replace("'", "''") + "'");
        if (list.size() == 0) {//插入数据
            // This insert is the only path that can return false, which makes OnSuccess in
            // DownloadTaskManager retry.
            return database.saveBindId(info) != -1;
        } else {
            //MD5不同时删除旧文件
            FBSSoftInfo db_info =list.get(0);
            // The MD5 comparison ignores case.
            if(!info.getMD5().equalsIgnoreCase(db_info.getMD5())){
                // The path comes from the stored row, not from info, so only the previously saved
                // file is deleted.
                File old = new File(db_info.getLocalPath());
                if(old.exists()){
                    old.delete();
                }
            }

            // Updating an existing row always returns true. The update finds the row by its id.
            info.setId(db_info.getId());
            database.update(info);
            return true;
        }
    }

}
