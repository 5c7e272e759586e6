package com.norlabex.common.channel.configuration;

/**
 * The web platform's settings for one session as the browser side sees them.
 */
public class WebConfigured implements IClientSidePlatformConfigurable
{
	private String redirectUrl;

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
}
