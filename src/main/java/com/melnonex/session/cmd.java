package com.melnonex.session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Runs the command text through su on run(), then collects stdout and stderr chunks into messages
 * from two polling threads until the shell exits or stopShell() is called.
 */
public class cmd implements Runnable {
	private String command = "";
	private Vector<String> messages;
	private Process process = null;
	private InputStream stdout;
	private InputStream stderr;
	private OutputStream stdin;
	private boolean running;
	private boolean exited;

	public cmd(String cmd) {
		command = cmd;
		running = true;
		exited = false;
		messages = new Vector<String>(); 
	}

	@Override
	public void run() {
		Runtime runtime = Runtime.getRuntime();
		try {
			process = runtime.exec("su");
		} catch (IOException e) {
			e.printStackTrace();
		}
		stdout = process.getInputStream();
		stderr = process.getErrorStream();
		stdin = process.getOutputStream();
		try {
			// The command is written as-is in the platform default charset and nothing is
			// appended, so callers separate several commands with newlines themselves.
			stdin.write(command.getBytes());
			stdin.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		new Thread() { // 启动子线程分别来接收stdout
			public void run() {
				// Polls available() every 20 ms instead of a blocking read, so the thread can see
				// running go false and end.
				while (running) {
					int available = 0;
					while (available == 0 && running) {
						try {
							available = stdout.available();
						} catch (IOException e) {

						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (available != 0) {
						byte[] buffer = new byte[available];
						int count = 0;
						while (count < available) {
							try {
								count += stdout.read(buffer, count, available
										- count);
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
						} // end while(count<available)
						synchronized (messages) {
							messages.add(new String(buffer));
						}
					}
				}
				try { // 仅在子线程中关闭流
					stdout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		new Thread() { //启动子线程分别来接收stderr
			public void run() {
				while (running) {
					int available = 0;
					while (available == 0 && running) {
						try {
							available = stderr.available();
						} catch (IOException e) {

						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (available != 0) {
						byte[] buffer = new byte[available];
						int count = 0;
						while (count < available) {
							try {
								count += stderr.read(buffer, count, available
										- count);
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
						} // end while(count<available)
						synchronized (messages) {
							messages.add(new String(buffer));
						}
					}
				}
				try {
					stderr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		try {
			// Closing stdin gives the shell end of input, so it exits after the command and
			// waitFor() can return.
			stdin.close();// 关闭标准输入
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			// 100 ms is about five 20 ms poll cycles, which lets the readers pick up the last
			// output before running is cleared.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// exited is true only after a normal exit; stopShell() clears running but leaves exited
		// false.
		exited = true;
		running = false;
		process.destroy();
	}

	/**
	 * 手动关闭shell。
	 * */
	public void stopShell() {
		// process may still be null if run() has not started the shell yet.
		running = false;
		try {
			if (process != null) {
				process.destroy();
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 判断当前shell执行状态,true是已经退出,false为没退出
	 * */
	public boolean getShellStatus() {
		return exited;
	}
	
	/**
	 * 判断当前shell状态,true为运行,false为未运行
	 * */
	public boolean getShellIfRun() {
		return running;
	}

	/**
	 * Returns a copy taken under the messages lock, so callers can iterate while the readers keep
	 * adding.
	 */
	public Vector<String> getMessageList(){
		synchronized (messages) {
			return new Vector<String>(messages);
		}
	}
}
