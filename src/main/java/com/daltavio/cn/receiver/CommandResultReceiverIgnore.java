/*
 * Receiver that discards all output, for commands whose result is not needed; Result stays null.
 */
package com.daltavio.cn.receiver;

public class CommandResultReceiverIgnore extends MultiLineReceiver {

	public String Result;

	@Override
	protected void ProcessNewLines(String[] lines) {

	}

	@Override
	public void Flush() {

	}

}
