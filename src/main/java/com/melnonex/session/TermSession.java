package com.melnonex.session;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * A long-lived terminal session: starts the given program (such as "su") with its input kept open,
 * sends it commands, and passes its output to a {@link TermMessageReceiver}.
 */
public class TermSession {

	private static final String TAG = "TermSession";
	/**
	 * Run after each command: the shell shows a terminal's prompt, "# " as root and "$ " otherwise,
	 * so even a command that prints nothing ends its reply.
	 */
	private static final String PROMPT = "printf '%s' \"$PS1\"\n";

	private Process process;
	private OutputStream stdin;
	private TermMessageReceiver receiver;

	public TermSession(Context context, String program, TermMessageReceiver receiver) {
		this.receiver = receiver;
		try {
			ProcessBuilder builder = new ProcessBuilder(program);
			builder.redirectErrorStream(true);
			process = builder.start();
		} catch (IOException e) {
			Log.e(TAG, "cannot start " + program, e);
			receiver.onRoot(false);
			receiver.onFinish();
			return;
		}
		stdin = process.getOutputStream();
		// The first reply line, to "id", tells whether the program runs as root.
		send("id\n[ \"$(id -u)\" = 0 ] && PS1='# ' || PS1='$ '\n");
		new Thread(new Runnable() {
			@Override
			public void run() {
				readOutput();
			}
		}, TAG).start();
	}

	/**
	 * Sends text to the program. As in a terminal, a carriage return ends a command, and the prompt
	 * follows the command's output.
	 */
	public void write(String text) {
		send(text.replace("\r", "\n" + PROMPT));
	}

	private synchronized void send(String text) {
		if (stdin == null)
			return;
		try {
			stdin.write(text.getBytes());
			stdin.flush();
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
		}
	}

	/**
	 * Ends the program; the receiver's onFinish follows once its output is closed.
	 */
	public void finish() {
		if (process == null)
			return;
		try {
			stdin.close();
		} catch (IOException e) {
			// the program has already gone
		}
		process.destroy();
	}

	private void readOutput() {
		Reader in = new InputStreamReader(process.getInputStream());
		boolean rootReported = false;
		try {
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) != -1 && c != '\n')
				line.append((char) c);
			receiver.onRoot(line.toString().startsWith("uid=0("));
			rootReported = true;

			char[] buffer = new char[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				StringBuilder chunk = new StringBuilder();
				chunk.append(buffer, 0, count);
				// What follows within a moment belongs to the same reply; one that has not reached
				// the prompt yet waits up to a second for more.
				for (int quiet = 0; quiet < 20; ) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						break;
					}
					if (in.ready()) {
						if ((count = in.read(buffer)) == -1)
							break;
						chunk.append(buffer, 0, count);
						quiet = 0;
					} else if (chunk.toString().endsWith("# ") || chunk.toString().endsWith("$ ") || ++quiet == 20) {
						break;
					}
				}
				// A terminal ends each line with CRLF.
				receiver.handleMessage(chunk.toString().replace("\r\n", "\n").replace("\n", "\r\n"));
			}
		} catch (IOException e) {
			// the output was closed by finish()
		}
		if (!rootReported)
			receiver.onRoot(false);
		receiver.onFinish();
	}
}
