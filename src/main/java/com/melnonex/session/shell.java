package com.melnonex.session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * cmd_su比cmd只多了一个以root运行
 * */
public class shell {
	/**
	 * Shared by both methods; the class-level synchronized lock lets only one cmd or cmd_su call
	 * run at a time.
	 */
	static String output;
	static boolean running;
	// 保护output的拼接，output本身会被重新赋值，不能作为锁
	private static final Object OUTPUT_LOCK = new Object();

	/**
	 * Blocks until the shell exits and returns stdout and stderr combined. The order of chunks
	 * between the two streams follows thread timing, not the order the process wrote them.
	 */
	public synchronized static String cmd(String cmd) {
		// Reset on every call, so the result holds only this call's output.
		output = "";
		running = true;
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			process = runtime.exec("/system/bin/sh");
		} catch (IOException e) {
			e.printStackTrace();
		}
		final InputStream stdout = process.getInputStream();
		final InputStream stderr = process.getErrorStream();
		OutputStream stdin = process.getOutputStream();
		try {
			// Written as given; several commands need newlines between them, since the shell reads
			// its input line by line.
			stdin.write(cmd.getBytes());
			stdin.flush();
		} catch (IOException e) {

		}
		new Thread() { // 启动子线程分别来接收stdout
			public void run() {
				// Each reader polls every 20 ms so it can stop once running is cleared after the
				// process exits.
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
								count += stdout.read(buffer, count, available - count);
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
						} // end while(count<available)
						synchronized (OUTPUT_LOCK) {
							output += new String(buffer);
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
								count += stderr.read(buffer, count, available - count);
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
						} // end while(count<available)
						synchronized (OUTPUT_LOCK) {
							output += new String(buffer);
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
			// Without this end of input, sh keeps waiting for more commands and waitFor() never
			// returns.
			stdin.close();// 关闭标准输入
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			process.waitFor();// 只有当process运行完毕,waitFor方法才会结束返回数字
		} catch (InterruptedException e) {
			
		}
		try {
			// About five 20 ms poll cycles, so the readers can append any output still buffered
			// before running goes false.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		running = false;
		process.destroy();
		return output;
	}
	
	/**
	 * cmd_su比cmd只多了一个以root运行
     * */
	public synchronized static String cmd_su(String cmd) {
		Process process = null;
		output = "";
		running = true;
		Runtime runtime = Runtime.getRuntime();
		try {
			process = runtime.exec("su");
		} catch (IOException e) {
			
		}
		final InputStream stdout = process.getInputStream();
		final InputStream stderr = process.getErrorStream();
		OutputStream stdin = process.getOutputStream();
		try {
			stdin.write(cmd.getBytes());
			stdin.flush();
		} catch (IOException e) {

		}
		new Thread() { // 启动子线程分别来接收stdout
			public void run() {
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
								count += stdout.read(buffer, count, available - count);
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
						} // end while(count<available)
						synchronized (OUTPUT_LOCK) {
							output += new String(buffer);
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
								count += stderr.read(buffer, count, available - count);
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
						} // end while(count<available)
						synchronized (OUTPUT_LOCK) {
							output += new String(buffer);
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
			stdin.close();// 关闭标准输入
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			process.waitFor();// 只有当process运行完毕,waitFor方法才会结束返回数字
		} catch (InterruptedException e) {
			
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		running = false;
		process.destroy();
		return output;
	}
}
