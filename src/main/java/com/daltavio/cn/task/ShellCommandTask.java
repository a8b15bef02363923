/*
 * Runs an adb command the caller supplies against the device with the given serial, and keeps its
 * non-prompt output as one string.
 */
package com.daltavio.cn.task;

import android.content.Context;

import com.daltavio.cn.adb.ShellExec;
import com.daltavio.cn.receiver.CommandResultReceiver;

import java.util.regex.Matcher;

public class ShellCommandTask extends Tasks {

    private String command;
    private String result;

    public String getResult() {
        return result;
    }

    public ShellCommandTask(Context context, String serino, String command, ShellExec shell){
        super(context,serino,shell);
        this.command = command;
    }

    @Override
    public void Go() {
        CommandResultReceiver receiver = new CommandResultReceiver();

        // Every occurrence of "adb" gets the serial, even inside longer words, and a command
        // without "adb" runs unchanged.
        String cmd = command.replaceAll("adb", Matcher.quoteReplacement("adb -s " + shellQuote(mSerino) + " ")).trim();

        // Result is read either way and may be null or partial.
        mIsSuccessful = mShellExec.Exec(cmd, receiver);
        if (!mIsSuccessful) {
            // The error is set only on failure, so a success leaves any earlier run's message in
            // place.
            mErrorMessage = "NotAvailable!";
        }
        result = receiver.Result;
    }

    @Override
    public void onRoot(boolean rooted) {

    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
