package ryc.phone580.cn.Data;

import android.graphics.drawable.Drawable;

/**
 * An installed app as listed by the uninstall screen. All fields are public and mutable.
 */
public class RYCAPPInfo
{
    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String appSize;      // APK size text, e.g. "1.50MB"
    public Drawable appIcon;
}
