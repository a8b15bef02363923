/*
 * Lists the package names installed on the device with the given serial by running pm list
 * packages -f through adb and parsing the output with PackageReceiver.
 */
package com.daltavio.cn.task;

import android.content.Context;

import com.daltavio.cn.adb.ShellExec;
import com.daltavio.cn.receiver.PackageReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class GetInstalledPackagesTask extends Tasks {

    private final String command = "adb shell pm list packages -f";
    private List<String> packages;

    public GetInstalledPackagesTask(Context context, String serino,ShellExec shell){
        super(context,serino,shell);
        // Go replaces this list only on success, so after a failed first run callers get an empty
        // list.
        packages = new ArrayList<String>();
    }

    public List<String> GetPackagesList() {
        return packages;
    }

    @Override
    public void Go() {
        PackageReceiver r = new PackageReceiver();

        // Serial insertion works as in the other tasks: "adb" is replaced by "adb -s '<serial>' ".
        String cmd = command.replaceAll("adb", Matcher.quoteReplacement("adb -s " + shellQuote(mSerino) + " ")).trim();

        if (mShellExec.Exec(cmd, r)) {
            mIsSuccessful = true;
            // The receiver's own list is taken here, not a copy of it.
            packages = r.getPackagesList();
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
