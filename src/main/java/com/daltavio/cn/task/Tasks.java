/*
 * Base for device tasks. It holds the context, serial and shared ShellExec, plus the success flag
 * and error message that a subclass's Go sets and callers read after Go returns.
 */
package com.daltavio.cn.task;

import android.content.Context;

import com.daltavio.cn.adb.ShellExec;
import com.melnonex.session.TermMessageReceiver;

/**
 * All Tasks inherit from this.
 * 
 */
public abstract class Tasks implements TermMessageReceiver {
    protected Context mContext;
    protected String mSerino;
    protected String mMsg;
    protected String mPath;
    protected ShellExec mShellExec;

    protected boolean mIsSuccessful;
    protected String mErrorMessage;

    public Tasks(Context context, String serino, ShellExec shell) {
        mContext = context;
        mSerino = serino;
        mShellExec = shell;
    }

    /**
     * Implements the task
     */
    public abstract void Go();

    public boolean isSuccessful() {
        return mIsSuccessful;
    }

    public String ErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public void handleMessage(String message) {
        // mMsg starts null, so string concatenation makes the first append begin with "null".
        mMsg += message;

    }

    @Override
    public void onFinish() {

    }

}
