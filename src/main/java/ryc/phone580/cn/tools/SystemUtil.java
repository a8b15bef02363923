/*
 * Reports whether the device's Wi-Fi radio is on or turning on, using the system Wi-Fi service.
 */
package ryc.phone580.cn.tools;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SystemUtil {

    /* 获得设备的wifi状态
     */
    public static boolean isWifiAvailable(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService
                (Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int wifiState = wifiManager.getWifiState();
            // This checks only the radio state, not whether a network is connected.
            return wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager
                    .WIFI_STATE_ENABLING;
        }
        return false;
    }
}
