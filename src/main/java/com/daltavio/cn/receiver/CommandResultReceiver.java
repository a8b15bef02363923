/*
 * Collects command output as one trimmed string and skips shell prompt lines.
 */
package com.daltavio.cn.receiver;

public class CommandResultReceiver extends MultiLineReceiver {

	public String Result;

	@Override
	protected void ProcessNewLines(String[] lines) {
		StringBuilder sb = new StringBuilder();
		// Lines are joined with no separator, and each call replaces Result, so only the latest
		// chunk is kept.
		for (String line : lines) {
			if (line != null && !line.isEmpty()) {
				// Skip shell prompt lines
				if (line.startsWith("#") || line.startsWith("$"))
					continue;
				sb.append(line);
			}
		}
		Result = sb.toString().trim();
	}

	@Override
	public void Flush() {

	}

}
