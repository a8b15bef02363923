/*
 * Fetches all system properties of the device with the given serial by running getprop through
 * adb, and returns them as a map.
 */
package com.daltavio.cn.task;

import android.content.Context;

import com.daltavio.cn.adb.ShellExec;
import com.daltavio.cn.receiver.GetPropReceiver;
import com.melnonex.session.shell;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class GetPropTask extends Tasks {

    private final String command = "adb shell getprop";
    private Map<String, String> properties;

    public GetPropTask(Context context, String serino, ShellExec shell){
        super(context,serino,shell);
        properties = new HashMap<String, String>();
    }

    public Map<String, String> GetProperties() {
        return properties;
    }

    @Override
    public void Go() {
        GetPropReceiver r = new GetPropReceiver();
        // GetPropReceiver ignores output while its command is null, so one must be set before
        // Exec.
        r.setCmd(new shell());

        String cmd = command.replaceAll("adb", Matcher.quoteReplacement("adb -s " + shellQuote(mSerino) + " ")).trim();

        if (mShellExec.Exec(cmd, r)) {
            mIsSuccessful = true;
            // The map is replaced only on success; otherwise the empty map from the constructor,
            // or an earlier run's map, stays.
            properties = r.getProperties();
        } else {
            mIsSuccessful = false;
            mErrorMessage = "NotAvailable!";
        }
    }


    @Override
    public void onRoot(boolean rooted) {

    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
