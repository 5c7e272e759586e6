package com.norlabex.j2ee.comms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Threads of one SIP router interface wait for different answers at the same time; each answer
 * the SIP thread posts ends the wait of the thread waiting for it.
 */
public class SIPMessageWaiterTest
{
	private final SIPMessageWaiter waiter = new SIPMessageWaiter();

	/** A thread waiting up to 30 s for the reason; its result goes to received[0]. */
	private Thread waitFor(final int reason, final boolean[] received) throws InterruptedException
	{
		Thread thread = new Thread(() -> received[0] = waiter.waitForMessage(30000, reason));
		thread.setDaemon(true);
		thread.start();
		while (thread.getState() != Thread.State.TIMED_WAITING)
		{
			Thread.sleep(10);
		}
		return thread;
	}

	@Test
	public void answersPostedTogetherEndBothWaits() throws Exception
	{
		boolean[] ack = new boolean[1];
		boolean[] notifyOk = new boolean[1];
		Thread ackThread = waitFor(SIPMessageWaiter.REASON_ACK, ack);
		Thread notifyThread = waitFor(SIPMessageWaiter.REASON_NOTIFY_OK, notifyOk);
		synchronized (waiter)
		{
			waiter.notifyOnMessage(SIPMessageWaiter.REASON_NOTIFY_OK);
			waiter.notifyOnMessage(SIPMessageWaiter.REASON_ACK);
		}
		ackThread.join(5000);
		notifyThread.join(5000);
		assertFalse(ackThread.isAlive() || notifyThread.isAlive());
		assertTrue(ack[0] && notifyOk[0]);
	}

	@Test
	public void answerEndsTheWaitOfTheThreadThatWaitsForIt() throws Exception
	{
		boolean[] ack = new boolean[1];
		boolean[] notifyOk = new boolean[1];
		Thread ackThread = waitFor(SIPMessageWaiter.REASON_ACK, ack);
		Thread notifyThread = waitFor(SIPMessageWaiter.REASON_NOTIFY_OK, notifyOk);
		waiter.notifyOnMessage(SIPMessageWaiter.REASON_NOTIFY_OK);
		notifyThread.join(5000);
		assertFalse(notifyThread.isAlive());
		assertTrue(notifyOk[0]);
		assertTrue(ackThread.isAlive());
	}
}
