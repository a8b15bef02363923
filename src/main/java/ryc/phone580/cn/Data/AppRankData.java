/*
 * Holds one app's name and four install-display statistics, with plain getter and setter pairs;
 * nothing here parses or checks the values, so callers get back exactly what they stored,
 * including null.
 */
package ryc.phone580.cn.Data;

public class AppRankData
{
    /**
     * The counts are kept as strings, so any numeric parsing or formatting is left to callers.
     */
    private String mAppName;        //app name
    private String mAiSAmount;     // 安装展示行为总量
    private String mAiRsAmount;    // 安装展示成功行为总量
    private String mAiFAmount;     // 安装展示失败行为总量
    private String mAiUAmount;     // 安装展示失败去重后用户总量

    public void setmAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getmAppName() {
        return mAppName;
    }

    public void setmAiSAmount(String mAiSAmount) {
        this.mAiSAmount = mAiSAmount;
    }

    public String getmAiSAmount() {
        return mAiSAmount;
    }

    public void setmAiRsAmount(String mAiRsAmount) {
        this.mAiRsAmount = mAiRsAmount;
    }

    public String getmAiRsAmount() {
        return mAiRsAmount;
    }

    public void setmAiFAmount(String mAiFAmount) {
        this.mAiFAmount = mAiFAmount;
    }

    public String getmAiFAmount() {
        return mAiFAmount;
    }

    public void setmAiUAmount(String mAiUAmount) {
        this.mAiUAmount = mAiUAmount;
    }

    public String getmAiUAmount() {
        return mAiUAmount;
    }


}
