/*
 * One method for handing the implementer a cookie definition keyed by process path.
 */
package com.norlabex.common.channel.http;

import com.norlabex.common.bpd.base.CookieDefinition;

public interface IServerSideCookieStoreable
{
	void addProcessCookie(String processPath, CookieDefinition cookie);
}

