package com.norlabex.common.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The properties of the session that the current thread works for: its ID, user, runtime
 * parameters, interpreter and logs. Each thread sees the SessionData last set on it.
 */
public class SessionData implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The key under which the session's script evaluator is kept. */
	public static final String EVALUATOR = "##INTERNAL_PROPERTY##EVALUATOR";

	private static final ThreadLocal<SessionData> CURRENT = new ThreadLocal<SessionData>()
	{
		@Override
		protected SessionData initialValue()
		{
			return new SessionData();
		}
	};

	private final Map properties = new HashMap();

	public static SessionData getSessionData()
	{
		return CURRENT.get();
	}

	public static void setSessionData(SessionData sessionData)
	{
		CURRENT.set(sessionData);
	}

	public static Object getSessionDataProperty(String key)
	{
		return getSessionData().getProperty(key);
	}

	public static void setSessionDataProperty(String key, Object value)
	{
		getSessionData().setProperty(key, value);
	}

	public synchronized Object getProperty(String key)
	{
		return properties.get(key);
	}

	public synchronized void setProperty(String key, Object value)
	{
		properties.put(key, value);
	}

	/** Adds every entry of the map; a null map adds nothing. */
	public synchronized void setProperties(Map values)
	{
		if (values != null)
		{
			properties.putAll(values);
		}
	}

	/** A copy of the properties. */
	public synchronized Map getProperties()
	{
		return new HashMap(properties);
	}

	/** The properties whose keys and values are strings, to fill a LogPattern. */
	public synchronized Map<String, String> getStringPropertiesForLogPattern()
	{
		Map<String, String> strings = new HashMap<String, String>();
		for (Object entry : properties.entrySet())
		{
			Map.Entry e = (Map.Entry) entry;
			if (e.getKey() instanceof String && e.getValue() instanceof String)
			{
				strings.put((String) e.getKey(), (String) e.getValue());
			}
		}
		return strings;
	}

	@Override
	public synchronized String toString()
	{
		return "SessionData" + getStringPropertiesForLogPattern();
	}
}
