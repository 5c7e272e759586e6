package com.norlabex.common.util.logging.vxml;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.LogFactory;
import com.norlabex.common.util.logging.NullLog;

import java.util.HashMap;

/**
 * The log of a session's VXML (voice) client, kept in the session's data.
 */
public final class VxmlLog
{
	private static final String PROPERTY = "##INTERNAL_PROPERTY##VXML_LOG";

	private VxmlLog()
	{
	}

	/** Creates the session's VXML log (file vxml_SESSION_ID.log) and keeps it in the current session's data. */
	public static ILog createVxmlLog(String sessionId)
	{
		ILog log = LogFactory.newChannelProviderLog(sessionId, "vxml", "vxml.log.filename", new HashMap());
		SessionData.setSessionDataProperty(PROPERTY, log);
		return log;
	}

	/** The current session's VXML log, or a log that writes nothing when it has none. */
	public static ILog getLog()
	{
		Object log = SessionData.getSessionDataProperty(PROPERTY);
		return (log instanceof ILog) ? (ILog) log : new NullLog();
	}
}
