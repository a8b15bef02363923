/*
 * Wraps a root shell session and forwards its output and finish events to a receiver the caller
 * supplies; write sends text as given, with no line ending added.
 */
package com.daltavio.cn.adb;

import android.content.Context;

import com.melnonex.session.TermMessageReceiver;
import com.melnonex.session.TermSession;

public class ShellTerm implements TermMessageReceiver {

	private Context context;
	private TermMessageReceiver receiver;
	private TermSession session;

	private boolean rootReady = false;

	public ShellTerm(Context context, TermMessageReceiver receiver) {
		this.context = context;
		this.receiver = receiver;

		session = new TermSession(this.context, "su", this);

		// Block until the session reports its root state
		while (!rootReady) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void write(String msg) {
		session.write(msg);
	}

	public void finish() {
		if (session != null) {
			session.finish();
		}
	}

	@Override
	public void handleMessage(String message) {
		receiver.handleMessage(message);
	}

	@Override
	public void onFinish() {
		receiver.onFinish();
	}

	@Override
	public void onRoot(boolean rooted) {
		// Any root result, granted or not, releases the constructor's wait; if onRoot never comes,
		// the constructor never returns.
		rootReady = true;
	}

}
