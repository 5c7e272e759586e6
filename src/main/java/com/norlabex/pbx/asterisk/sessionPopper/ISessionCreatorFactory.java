/*
 * Supplies a new session creator for each session the servlet starts.
 */
package com.norlabex.pbx.asterisk.sessionPopper;

interface ISessionCreatorFactory
{
	public ISessionCreator createSessionCreator();
}
