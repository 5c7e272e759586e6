/*
 * Starts a session for one call and returns the session ID it made.
 */
package com.norlabex.pbx.asterisk.sessionPopper;

interface ISessionCreator
{
	public String createSession(String callID, String cli, String dns,String callType);
}
