/*
 * Runs an adb command the caller supplies against the device with the given serial, for cases
 * where only the arrival of output matters; the output itself is discarded.
 */
package com.daltavio.cn.task;

import android.content.Context;

import com.daltavio.cn.adb.ShellExec;
import com.daltavio.cn.receiver.CommandResultReceiverIgnore;

import java.util.regex.Matcher;

public class StartShellCommandTask extends Tasks {

    private String command;
    private String result;

    public StartShellCommandTask(Context context, String serino, String cmd, ShellExec shell){
        super(context,serino,shell);
        this.command = cmd;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void Go() {
        CommandResultReceiverIgnore receiver = new CommandResultReceiverIgnore();

        // Serial insertion works as in ShellCommandTask: each "adb" becomes "adb -s '<serial>' ".
        String cmd = command.replaceAll("adb", Matcher.quoteReplacement("adb -s " + shellQuote(mSerino) + " ")).trim();

        mIsSuccessful = mShellExec.Exec(cmd, receiver);
        if (!mIsSuccessful) {
            mErrorMessage = "NotAvailable!";
        }
        // CommandResultReceiverIgnore never assigns Result, so getResult returns null.
        result = receiver.Result;
    }

    @Override
    public void onRoot(boolean rooted) {

    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
