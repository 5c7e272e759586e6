package com.norlabex.common.comms;

import javax.servlet.http.HttpSession;

/**
 * Cleans up the logical sessions mapped onto an HTTP session.
 */
public interface ILogicalSessionMapperListener
{
	void cleanUp(HttpSession session);
}
