package com.norlabex.common.util.logging;

import java.util.Map;

/**
 * A log file name in which ${NAME} stands for a value of the session, such as
 * session_${SESSION_ID}.log. A name with no value is left as it is.
 */
public class LogPattern
{
	private final String pattern;

	public LogPattern(String pattern)
	{
		this.pattern = pattern;
	}

	public String toFileName(Map<String, String> values)
	{
		StringBuilder name = new StringBuilder();
		int from = 0;
		int start;
		while ((start = pattern.indexOf("${", from)) >= 0)
		{
			int end = pattern.indexOf('}', start);
			if (end < 0)
			{
				break;
			}
			String value = values.get(pattern.substring(start + 2, end));
			name.append(pattern, from, start).append(value == null ? pattern.substring(start, end + 1) : encode(value));
			from = end + 1;
		}
		return name.append(pattern.substring(from)).toString();
	}

	/** The text with each character that a file or MBean name can't hold replaced by '_'. */
	public static String encode(String text)
	{
		return text == null ? null : text.replaceAll("[\\\\/:*?\"<>|=,]", "_");
	}
}
