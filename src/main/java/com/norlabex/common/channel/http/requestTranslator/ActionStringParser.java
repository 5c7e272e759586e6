package com.norlabex.common.channel.http.requestTranslator;

import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads the action string a page posts (parameter gtxReserved_actionString, or
 * gtxReserved_noJavaScript_actionString): name=value pairs separated by the agent's pairs
 * delimiter.
 */
public class ActionStringParser
{
	private final Map<String, String> parameters = new HashMap<String, String>();

	/**
	 * @throws IllegalArgumentException when the request carries no action string
	 */
	public ActionStringParser(HttpServletRequest request, char pairsDelimiter)
	{
		String action = request.getParameter("gtxReserved_actionString");
		if (action == null)
		{
			action = request.getParameter("gtxReserved_noJavaScript_actionString");
		}
		if (action == null)
		{
			throw new IllegalArgumentException("The request carries no action string");
		}
		int start = 0;
		while (start <= action.length())
		{
			int end = action.indexOf(pairsDelimiter, start);
			if (end < 0)
			{
				end = action.length();
			}
			String pair = action.substring(start, end);
			int equals = pair.indexOf('=');
			if (equals > 0)
			{
				parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
			start = end + 1;
		}
	}

	/**
	 * @return the value of the action string's parameter, or null
	 */
	public String getActionParameter(String name)
	{
		return parameters.get(name);
	}
}
