/*
 * Reads a device's phone type and IMEI by running dumpsys iphonesubinfo through adb against the
 * given serial, using the shared ShellExec.
 */
package com.daltavio.cn.task;

import android.content.Context;

import com.daltavio.cn.adb.ShellExec;
import com.daltavio.cn.receiver.IMEIReceiver;

import java.util.regex.Matcher;

public class GetIMEITask extends Tasks {

    private String phoneType;
    private String imei;

    private final String command = "adb shell dumpsys iphonesubinfo";

    public String GetIMEI() {
        return imei;
    }

    public String GetPhoneType() {
        return phoneType;
    }

    public GetIMEITask(Context context, String serino, ShellExec shell){
        super(context,serino,shell);

    }

    @Override
    public void Go() {
        IMEIReceiver r = new IMEIReceiver();

        // Every "adb" becomes "adb -s '<serial>' ", and quoteReplacement keeps a '$' or '\' in the
        // serial literal. For example, serial abc gives "adb -s 'abc'  shell dumpsys
        // iphonesubinfo".
        String cmd = command.replaceAll("adb", Matcher.quoteReplacement("adb -s " + shellQuote(mSerino) + " ")).trim();

        // True means output arrived in time, not that the fields were found; either value may be
        // empty.
        if (mShellExec.Exec(cmd, r)) {
            mIsSuccessful = true;
            imei = r.GetIMEI();
            phoneType = r.GetPhoneType();
        } else {
            mIsSuccessful = false;
            mErrorMessage = "NotAvailable!";
        }
    }

    @Override
    public void onRoot(boolean rooted) {

    }

    /**
     * Single-quotes the value for the shell and turns each ' into '\'', so a'b becomes 'a'\''b'; a
     * null value becomes 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
