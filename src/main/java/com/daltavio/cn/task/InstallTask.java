/*
 * Installs an APK file onto the device with the given serial through adb. It can then send a
 * broadcast asking the device to create a shortcut for the named package.
 */
package com.daltavio.cn.task;

import android.content.Context;

import com.daltavio.cn.adb.ShellExec;
import com.daltavio.cn.receiver.CommandResultReceiverIgnore;
import com.daltavio.cn.receiver.InstallResultReceiver;

public class InstallTask extends Tasks {
    private boolean createShortcut = false;
    private String packageName = "";

    public InstallTask(Context context, String serino, String path, ShellExec shell) {
        super(context,serino,shell);
        mPath = path;
    }

    public InstallTask(Context context, String serino, String path, boolean createShortcut, String packageName, ShellExec shell) {
        super(context, serino, shell);
        mPath = path;
        this.createShortcut = createShortcut;
        this.packageName = packageName;
    }

    @Override
    public void Go() {
        InstallResultReceiver receiver = new InstallResultReceiver();

        // install -r replaces an existing app. For example, serial abc and path /sdcard/a.apk give
        // adb -s 'abc'   install -r '/sdcard/a.apk'.
        String cmd = ("adb -s " + shellQuote(mSerino) + "   install -r " + shellQuote(mPath)).trim();

        // Exec succeeding only means output arrived; the install outcome comes from the receiver.
        if (mShellExec.Exec(cmd, receiver)) {
            mIsSuccessful = receiver.GetIsSuccess();
            mErrorMessage = receiver.GetErrorMessage();
        } else {
            mIsSuccessful = false;
            mErrorMessage = "NotAvailable!";
        }
        if (createShortcut && mIsSuccessful) {
            // Runs only after a successful install. The name is quoted twice, so com.x becomes
            // ''\''com.x'\''': one layer for the local shell and one for the device shell that adb
            // shell invokes. The broadcast's result is ignored.
            cmd = "adb -s " + shellQuote(mSerino) + "  shell am broadcast -a android.phone580.CreatShortCut -e PackageName "
                    + shellQuote(shellQuote(packageName));
            mShellExec.Exec(cmd, new CommandResultReceiverIgnore());
        }
    }

    @Override
    public void onRoot(boolean rooted) {

    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
