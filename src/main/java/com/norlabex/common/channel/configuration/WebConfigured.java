package com.norlabex.common.channel.configuration;

import com.norlabex.common.bpd.base.CookieDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The web platform's settings for one session as the browser side sees them.
 */
public class WebConfigured implements IClientSidePlatformConfigurable
{
	private String redirectUrl;
	private final List<CookieDefinition> processCookies = new ArrayList<CookieDefinition>();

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

	public CookieDefinition[] getProcessCookies()
	{
		return processCookies.toArray(new CookieDefinition[processCookies.size()]);
	}
}
