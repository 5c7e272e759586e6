package com.norlabex.common.util.logging;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the logs of the channel providers and of the AJAX clients, at the level in
 * session.log.threshold.
 */
public final class LogFactory
{
	private static final String THRESHOLD = "session.log.threshold";

	private LogFactory()
	{
	}

	/**
	 * A channel provider's log, named by the pattern in the given system property filled with the
	 * parameters, SESSION_ID and PROVIDER (the provider's name); without a pattern the file is
	 * PROVIDER_SESSION_ID.log.
	 */
	public static ILog newChannelProviderLog(String sessionId, String providerName, String systemPropertiesKey, Map parameters)
	{
		Map<String, String> values = new HashMap<String, String>();
		for (Object entry : parameters.entrySet())
		{
			Map.Entry e = (Map.Entry) entry;
			values.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
		values.put("SESSION_ID", sessionId);
		values.put("PROVIDER", providerName);
		String pattern = SystemProperties.getValue(systemPropertiesKey);
		String fileName = new LogPattern(pattern == null ? "${PROVIDER}_${SESSION_ID}.log" : pattern).toFileName(values);
		return ShipsLog.createLog("provider." + LogPattern.encode(sessionId) + "." + providerName, fileName, THRESHOLD);
	}

	/** The log of one AJAX client's own messages. */
	public static ILog newAJAXClientLogger(String sessionId)
	{
		String id = LogPattern.encode(sessionId);
		return ShipsLog.createLog("ajax." + id, "ajax_" + id + ".log", THRESHOLD);
	}

	/** The log that every AJAX client's chosen messages share. */
	public static ILog newSharedClientLog()
	{
		return ShipsLog.createLog("ajax.shared", "ajax_shared.log", THRESHOLD);
	}
}
