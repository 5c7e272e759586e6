/*
 * Gets and sets the cookies and HTTP headers a client's browser sent, and tells whether cookies
 * are enabled.
 */
package com.norlabex.common.channel.configuration;

import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.common.channel.http.requestTranslator.HTTPHeaders;

public interface IClientState
{
	CookieDefinition[] getClientCookies();

	HTTPHeaders getClientHeaders();

	boolean isCookieEnabled();

	void setClientCookies(CookieDefinition[] browserCookies);

	void setClientHeaders(HTTPHeaders browserHeaders);
}
