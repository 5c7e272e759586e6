package com.norlabex.common.channel.configuration;

import com.norlabex.common.bpd.base.CookieDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The web platform's settings for one session as the browser side sees them: a redirect for the
 * next response, the cookies the process set, and the settings the process made (pages, titles,
 * decorations...) by kind.
 */
public class WebConfigured implements IClientSidePlatformConfigurable, Serializable
{
	private static final long serialVersionUID = 1L;

	private String redirectUrl;
	private final List<CookieDefinition> processCookies = new ArrayList<CookieDefinition>();
	private final Map<Integer, Map<String, String>> settings = new HashMap<Integer, Map<String, String>>();

	/**
	 * Makes the next response a redirect to the URL.
	 */
	public void setRedirectUrl(String redirectUrl)
	{
		this.redirectUrl = redirectUrl;
	}

	/**
	 * @return the URL the next response redirects to, or null; the URL applies to one response only
	 */
	public String consumeRedirectUrl()
	{
		String url = redirectUrl;
		redirectUrl = null;
		return url;
	}

	/**
	 * Adds a cookie that the responses set on the browser.
	 */
	public void addProcessCookie(CookieDefinition cookie)
	{
		processCookies.add(cookie);
	}

	/**
	 * Records a setting the process made (commands 720 and 723): its kind (methodType), the process
	 * it applies to and its value.
	 */
	public void setSetting(int methodType, String processPath, String value)
	{
		Map<String, String> values = settings.get(Integer.valueOf(methodType));
		if (values == null)
		{
			values = new LinkedHashMap<String, String>();
			settings.put(Integer.valueOf(methodType), values);
		}
		values.remove(processPath);
		values.put(processPath, value);
	}

	/**
	 * Forgets a setting of a process (command 722).
	 */
	public void removeSetting(int methodType, String processPath)
	{
		Map<String, String> values = settings.get(Integer.valueOf(methodType));
		if (values != null)
		{
			values.remove(processPath);
		}
	}

	/**
	 * @return the value of the kind of setting made last, by any process, or null
	 */
	public String getSetting(int methodType)
	{
		Map<String, String> values = settings.get(Integer.valueOf(methodType));
		String last = null;
		for (Iterator<String> it = values == null ? null : values.values().iterator(); it != null && it.hasNext();)
		{
			last = it.next();
		}
		return last;
	}

	public CookieDefinition[] getProcessCookies()
	{
		return processCookies.toArray(new CookieDefinition[processCookies.size()]);
	}
}
