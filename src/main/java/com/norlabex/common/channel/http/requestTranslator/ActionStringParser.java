package com.norlabex.common.channel.http.requestTranslator;

import javax.servlet.http.HttpServletRequest;

public class ActionStringParser
{
	public ActionStringParser(HttpServletRequest arg0, Object arg1)
	{
	}

	public String getActionParameter(String arg0)
	{
		return null;
	}
}
