/*
 * Test screen that runs adb devices on a background thread through a ShellExec, waits ten seconds,
 * then runs adb shell getprop, ignoring both results.
 */
package com.daltavio.cn.adb;

import android.app.Activity;
import android.os.Bundle;

import com.daltavio.cn.receiver.CommandResultReceiver;
import com.shell.cn.adblib2.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Exec sleeps while it waits, so the calls run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShellExec sh = new ShellExec(TestActivity.this);
                CommandResultReceiver receiver = new CommandResultReceiver();

                // The same receiver is reused, so its Result holds only the latest parsed chunk.
                sh.Exec("adb devices\r", receiver);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sh.Exec("adb shell getprop\r", receiver);
            }
        }).start();
    }

}
