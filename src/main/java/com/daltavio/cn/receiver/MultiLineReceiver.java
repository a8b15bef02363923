package com.daltavio.cn.receiver;

import com.melnonex.session.shell;

import java.util.Vector;

/**
 * A simple {@link IShellOutputReceiver} object that receives input from the
 * shell and splits it line by line, feeding the lines to a method meant to
 * process the information.
 */
public abstract class MultiLineReceiver implements IShellOutputReceiver {

    /**
     * Lines of the last output received.
     */
    protected String[] mLines;
    /**
     * Executed command;
     */
    protected shell mCmd;
    protected boolean mIsCancel = false;

    protected boolean mIsTimeout = false;

    protected final String NEWLINE = "\r\n";

    public boolean getIsCancel() {
        return mIsCancel;
    }

    public void setIsCancel(boolean mIsCancel) {
        this.mIsCancel = mIsCancel;
    }

    public boolean getIsTimeout() {
        return mIsTimeout;
    }

    public void setIsTimeout(boolean mIsTimeout) {
        this.mIsTimeout = mIsTimeout;
    }

    public void setCmd(shell cmd) {
        mCmd = cmd;
    }

    /**
     * Processes the lines split from the received output.
     */
    protected abstract void ProcessNewLines(String[] lines);

    public void AddOutput(String data) {

        if (data != null) {
            // split takes a regex. "\r\n" splits only on CRLF pairs, so lines ending in a lone
            // "\n" stay joined, and trailing empty strings are dropped.
            String[] lines = data.split(NEWLINE);
            if (lines.length > 0)
                mLines = lines;
            // Subclasses get only this chunk's lines, not earlier ones.
            ProcessNewLines(lines);
        }
    }

    public void AddOutput(Vector<String> data) {
        Vector<String> lines = new Vector<String>();
        for (int i = 0; i < data.size(); i++) {
            String[] array = data.get(i).split(NEWLINE);
            if (array.length > 0)
                for (String string : array) {
                    lines.add(string);
                }
        }
        // The array is resized to the vector's size. An empty vector gives a single null element,
        // which subclasses skip.
        ProcessNewLines(lines.toArray(new String[1]));

    }
}
