package com.norlabex.common.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Lets one thread at a time through the section between beginRestriction and endRestriction.
 */
public final class ThreadRestrictor {

	private static final ReentrantLock LOCK = new ReentrantLock();

	private ThreadRestrictor() {
	}

	public static void beginRestriction() {
		LOCK.lock();
	}

	public static void endRestriction() {
		if (LOCK.isHeldByCurrentThread()) {
			LOCK.unlock();
		}
	}
}
