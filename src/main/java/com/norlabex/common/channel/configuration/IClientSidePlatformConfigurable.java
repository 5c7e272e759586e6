package com.norlabex.common.channel.configuration;

import com.norlabex.common.channel.http.IClientSideCookieStoreable;

/**
 * The platform settings a browser session's responses follow: a redirect the next response makes
 * and the cookies the process set.
 */
public interface IClientSidePlatformConfigurable extends IClientSideCookieStoreable
{
	/**
	 * @return the URL the next response redirects to, or null; the URL applies to one response only
	 */
	String consumeRedirectUrl();
}
