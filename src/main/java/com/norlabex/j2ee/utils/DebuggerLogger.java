/*
 * Forwards session log entries to a remote debugger in batches. makeEntry filters by level, queues
 * a LogEvent carrying the session's current location, then flushes. A synchronized entry counter
 * lets only the first caller drain the queue and send EventSets; nested or concurrent callers
 * leave their events for that caller to pick up. wrapIfNeeded pairs an instance with an existing
 * session log, and closeRemoteLoggers stops sending.
 */
package com.norlabex.j2ee.utils;

import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.events.LogEvent;
import com.norlabex.common.util.logging.BaseLog;
import com.norlabex.common.util.logging.LogMultiplexer;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.systemProperties.SystemProperties;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DebuggerLogger extends BaseLog
{
	private final IDebuggerInterface debuggerInterface;

	private final IGtEvaluatorClient kernelSession;

	/**
	 * Lock-free, so any thread can enqueue while another thread drains the queue.
	 */
	private final ConcurrentLinkedQueue<LogEvent> queuedEvents = new ConcurrentLinkedQueue<LogEvent>();

	/**
	 * Number of callers currently inside sendQueuedMessages, changed only under the object lock;
	 * the caller that raises it to 1 does the draining.
	 */
	private int makingEntryCount;
	private volatile boolean enabled;

	public DebuggerLogger(final IGtEvaluatorClient kernelSessionIn, final IDebuggerInterface debuggerInterfaceIn)
	{
		this.kernelSession = kernelSessionIn;
		this.debuggerInterface = debuggerInterfaceIn;

		this.enabled = true;

		setThreshold(SystemProperties.getValue("Session.debugging.logging.threshold"));
	}

	public void makeEntry(final LogLevel level, final String msg)
	{
		makeEntry(level, null, new Object[0], msg);
	}

	public void makeEntry(final LogLevel level, final String bundleClassName, final Object[] params, final String msg)
	{
		if (!this.enabled)
		{
			return;
		}

		if (isEnabledFor(level))
		{
			final LogEvent logEvent = new LogEvent(msg, this.kernelSession.getCurrentLocation(), params, level.toString());
			this.queuedEvents.add(logEvent);
			sendQueuedMessages(this.kernelSession.getSessionID());
		}
	}

	private void sendQueuedMessages(final String sessionID)
	{
		final int entryCount = incrementEntryCount();
		// Example: A enters (count 1) and drains while B enqueues (count 2); B skips the drain and
		// decrements to 1, leaving its event for A's loop or A's final check.
		if (entryCount == 1)
		{
			try
			{
				while (!this.queuedEvents.isEmpty())
				{
					EventSet eventSet = null;
					if (DebuggerUtil.getInstance().isMultiSessionEnabled())
					{
						eventSet = new EventSet(sessionID);
					}
					else
					{
						eventSet = new EventSet();
					}

					final Iterator<LogEvent> it = this.queuedEvents.iterator();
					while (it.hasNext())
					{
						final LogEvent event = it.next();
						it.remove();
						eventSet.add(event);
					}

					// Once sending is disabled, events already removed from the queue are dropped
					// rather than put back.
					if (this.enabled)
					{
						this.debuggerInterface.sendDebuggerNotification(eventSet);
					}
				}
			}
			catch (final RemoteException e)
			{
				// A failed send ends the drain and loses the batch taken in this pass; anything
				// still queued is retried by the finally step.
				e.printStackTrace();
			}
			finally
			{
				leaveWithEmptyQueue(sessionID);
			}
		}
		else
		{
			leaveWithEmptyQueue(sessionID);
		}
	}

	private void leaveWithEmptyQueue(final String sessionID)
	{
		// The last caller out starts a new drain only if the queue is not empty, which picks up
		// events added after the drainer's loop found the queue empty.
		if (decrementMakingEntryCount())
		{
			sendQueuedMessages(sessionID);
		}
	}

	private synchronized boolean decrementMakingEntryCount()
	{
		this.makingEntryCount--;
		return this.makingEntryCount == 0 && !this.queuedEvents.isEmpty();
	}

	private synchronized int incrementEntryCount()
	{
		this.makingEntryCount++;
		return this.makingEntryCount;
	}

	public String getLogPath()
	{
		return "debugger";
	}

	public static ILog wrapIfNeeded(final IGtEvaluatorClient kernelSession, final ILog sessionLog, final IDebuggerInterface debuggerInterface)
	{
		if (!(sessionLog instanceof LogMultiplexer)
			   && SystemProperties.getValueAsBoolean("Session.debugging.enabled")
			   && SystemProperties.getValueAsBoolean("Session.debugging.logging.enabled"))
		{
			final LogMultiplexer multiplexer = new LogMultiplexer();
			multiplexer.add(sessionLog);
			multiplexer.add(new DebuggerLogger(kernelSession, debuggerInterface));
			return multiplexer;
		}
		return sessionLog;
	}

	/**
	 * Logs that the log is closed and stops sending further entries to the debugger.
	 */
	@Override public void closeRemoteLoggers()
	{
		final String msg = "Log closed";
		asTrace(msg);
		this.enabled = false;
		super.closeRemoteLoggers();
	}
}
