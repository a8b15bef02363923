package com.melnonex.session;

/**
 * Callbacks from a {@link TermSession}: output chunks, the end of the program, and whether the
 * session got root.
 */
public interface TermMessageReceiver {

	/**
	 * An output chunk of the program, with CRLF line ends as a terminal gives them.
	 */
	public void handleMessage(String message);

	/**
	 * The program has ended.
	 */
	public void onFinish();

	/**
	 * Called once after start-up with whether the session runs as root.
	 */
	public void onRoot(boolean rooted);
}
