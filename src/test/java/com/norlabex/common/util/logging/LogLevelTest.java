/*
 * Checks BaseLog's threshold handling through ListLog, which records each entry as its level and
 * text. The tests cover entries below the threshold being dropped, pattern arguments being filled
 * in, and an unknown level name being refused. They also check that a LogMultiplexer forwards each
 * entry to every log at that log's own threshold, and that a log stored in the session data
 * receives what the shared ShipsLog logs write during that session.
 */
package com.norlabex.common.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.utils.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LogLevelTest
{
	/** Keeps the entries it is given. */
	private static class ListLog extends BaseLog
	{
		final List<String> entries = new ArrayList<String>();

		@Override
		public void makeEntry(LogLevel level, String msg)
		{
			entries.add(level + " " + msg);
		}

		@Override
		public void makeEntry(LogLevel level, String key, Object[] args, String pattern)
		{
			// Keyed entries are flattened by BaseLog.format, which puts the key in front of the
			// filled pattern.
			makeEntry(level, format(key, args, pattern));
		}

		@Override
		public String getLogPath()
		{
			return "list";
		}
	}

	@Test
	public void entriesBelowTheThresholdAreDroppedAndPatternsFilled()
	{
		ListLog log = new ListLog();
		// A lower-case level name is accepted and reported back in upper case.
		log.setThreshold("warning");
		log.asInfo("dropped");
		log.asWarning("KS000", "kept");
		// {0} and {1} are filled with process and 3.
		log.asFatal("MR001", "process", 3, "{0} failed {1} times");
		assertEquals("WARNING", log.getThreshold());
		assertEquals("[WARNING KS000 kept, FATAL MR001 process failed 3 times]", log.entries.toString());
	}

	@Test
	public void aBadLevelIsRefusedAndTheThresholdKept()
	{
		ListLog log = new ListLog();
		log.setThreshold("ERROR");
		try
		{
			log.setThreshold("LOUD");
			fail("an unknown level was taken");
		}
		catch (IllegalArgumentException expected)
		{
		}
		// The refused call leaves the earlier threshold in place.
		assertEquals("ERROR", log.getThreshold());
	}

	@Test
	public void aMultiplexerHandsEachEntryToEveryLogAtItsOwnThreshold()
	{
		ListLog debug = new ListLog();
		debug.setThreshold("DEBUG");
		ListLog error = new ListLog();
		error.setThreshold("ERROR");
		LogMultiplexer multiplexer = new LogMultiplexer();
		multiplexer.add(debug);
		multiplexer.add(error);
		multiplexer.asDebug("step");
		multiplexer.asError("broken");
		assertEquals("[DEBUG step, ERROR broken]", debug.entries.toString());
		assertEquals("[ERROR broken]", error.entries.toString());
	}

	@Test
	public void aSharedLogHandsWhatASessionLogsToTheSessionsLogAtItsThreshold()
	{
		ListLog session = new ListLog();
		session.setThreshold("DEBUG");
		// The session's log is kept under this property, and replacing the SessionData in finally
		// removes it.
		SessionData.setSessionDataProperty("##INTERNAL_PROPERTY##PK_SESSION_LOG", session);
		try
		{
			// TRACE is below the session log's DEBUG threshold.
			ShipsLog.kernel.asTrace("hidden");
			ShipsLog.kernel.asDebug("KS001", "Test.A", "entering {0}");
			ShipsLog.out.asDebug(new IllegalStateException("broken"));
		}
		finally
		{
			SessionData.setSessionData(new SessionData());
		}
		// This is logged after the session data is replaced, so it does not reach the session log,
		// which keeps two entries.
		ShipsLog.kernel.asDebug("outside the session");
		assertEquals(2, session.entries.size());
		assertEquals("DEBUG KS001 entering Test.A", session.entries.get(0));
		assertTrue(session.entries.get(1).startsWith("DEBUG java.lang.IllegalStateException: broken"));
	}
}
