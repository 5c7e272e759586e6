package com.norlabex.common.comms;

/**
 * Stands for a session that a multiplexer channel carries: a local controller or a remote session
 * reached by its ID.
 */
public interface ISessionProxy
{
	String getSessionID();
}
