package com.norlabex.common.kdi;

import java.util.LinkedList;

/**
 * A first-in first-out queue between threads.
 */
public class ObjectQueue {

	private final LinkedList queue = new LinkedList();

	private final boolean blocking;

	/**
	 * @param blocking
	 *        true when get waits for an object rather than returning null
	 */
	public ObjectQueue(boolean blocking) {
		this.blocking = blocking;
	}

	public synchronized void put(Object object) {
		queue.addLast(object);
		notifyAll();
	}

	/**
	 * @return the oldest object; null when the queue is empty and not blocking, or the waiting
	 *         thread is interrupted
	 */
	public synchronized Object get() {
		while (blocking && queue.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return queue.isEmpty() ? null : queue.removeFirst();
	}

	public synchronized int size() {
		return queue.size();
	}
}
