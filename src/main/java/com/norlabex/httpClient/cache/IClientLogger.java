/*
 * Declares a session logger that records timestamped entries and is notified as it is bound to or
 * unbound from a session.
 */
package com.norlabex.httpClient.cache;

import java.util.Date;
import javax.servlet.http.HttpSessionBindingEvent;

public interface IClientLogger
{
	void close();

	void log(Date timestamp, String level, String source, String message, String sessionID);

	void valueBound(HttpSessionBindingEvent event);

	void valueUnbound(HttpSessionBindingEvent event);
}
