/*
 * Runs commands in a root shell session one at a time and blocks the caller until output arrives
 * or a poll count runs out. Exec writes the command and polls, while the session calls
 * handleMessage, which passes each chunk to the current receiver and sets the shared available
 * flag that ends the wait.
 */
package com.daltavio.cn.adb;

import android.content.Context;

import com.daltavio.cn.receiver.MultiLineReceiver;
import com.daltavio.cn.util.Shell_Log;
import com.melnonex.session.TermMessageReceiver;
import com.melnonex.session.TermSession;

public class ShellExec implements TermMessageReceiver {

    private boolean rooted;
    private boolean rootReceived;
    private TermSession session;
    private Context context;
    /**
     * Counted in 500 ms polls, so the default of 30 waits about 15 seconds.
     */
    private int timeout = 30;
    private int elapsed = 0;
    private boolean available;
    private String command;
    private MultiLineReceiver receiver;

    public ShellExec(Context context) {
        this.context = context;
        rooted = false;
        rootReceived = false;
        session = new TermSession(this.context, "su", this);
        available = true;
    }

    public void setTimeOut(int value) {
        timeout = value;
    }

    public boolean Exec(String cmd, MultiLineReceiver receiver) {

        boolean value = false;
        // While a command is pending, another call returns false without writing anything.
        if (available) {
            available = false;
            elapsed = 0;
            command = cmd + "\r";
            this.receiver = receiver;
            session.write(command);

            // Poll every 500 ms until output arrives or the timeout count is reached
            while (!available) {
                if (elapsed < timeout) {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    elapsed++;

                } else
                    break;
            }
            // True only if handleMessage ran before the polls ran out. After a timeout the flag
            // stays false, so later calls return false until a message arrives.
            value = available;
        }

        return value;
    }


    @Override
    public void handleMessage(String message) {

        Shell_Log.d("shell", message);
        // The receiver parses the chunk before available is set, so its results are ready when
        // Exec returns. Chunks that come after the first still reach it.
        if (receiver != null)
            receiver.AddOutput(message);
        available = true;
    }

    @Override
    public void onFinish() {
        Shell_Log.d("shell", "onFinish");

    }

    @Override
    public void onRoot(boolean rooted) {
        this.rooted = rooted;
        rootReceived = true;
        Shell_Log.d("shell", ":OnRoot:" + rooted);
    }

    public boolean getAvailable() {
        return available;
    }

    public void stop(){
        // Pushes elapsed past timeout, so a waiting Exec leaves its loop on the next poll and
        // returns false.
        elapsed = timeout + 1;
        available = false;
        session.finish();
    }
}
