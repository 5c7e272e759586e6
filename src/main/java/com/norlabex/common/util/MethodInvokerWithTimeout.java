package com.norlabex.common.util;

import java.util.concurrent.TimeoutException;

/**
 * Runs a method on a thread of its own and waits for it no longer than a timeout.
 */
public abstract class MethodInvokerWithTimeout implements Runnable {

	private final String threadName;

	private final long timeout;

	private volatile boolean timedOut = false;

	private Object result;

	private Exception exception;

	public MethodInvokerWithTimeout(String threadName, long timeout) {
		this.threadName = threadName;
		this.timeout = timeout;
	}

	/** The method to run. */
	public abstract Object invokeMethod() throws Exception;

	public void run() {
		try {
			result = invokeMethod();
		} catch (Exception e) {
			exception = e;
		}
	}

	/**
	 * @return the method's result
	 * @throws Exception
	 *         the method's exception, or a TimeoutException when it does not end in time (it then
	 *         goes on running)
	 */
	public Object invokeMethodWithTimeout() throws Exception {
		Thread thread = new Thread(this, threadName);
		thread.setDaemon(true);
		thread.start();
		thread.join(timeout);
		if (thread.isAlive()) {
			timedOut = true;
			throw new TimeoutException(threadName + " did not end within " + timeout + " ms");
		}
		if (exception != null) {
			throw exception;
		}
		return result;
	}

	public boolean getTimedOut() {
		return timedOut;
	}
}
