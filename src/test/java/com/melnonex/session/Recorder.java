package com.melnonex.session;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

/** Test receiver that keeps what a terminal session reports. */
public class Recorder implements TermMessageReceiver {
	public final StringBuffer output = new StringBuffer();
	public final List<Boolean> roots = new Vector<Boolean>();
	public volatile boolean finished;

	@Override
	public void handleMessage(String message) {
		output.append(message);
	}

	@Override
	public void onFinish() {
		finished = true;
	}

	@Override
	public void onRoot(boolean rooted) {
		roots.add(rooted);
	}

	/** Fails unless the condition holds within 20 seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}
}
