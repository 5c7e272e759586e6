package com.norlabex.common.comms.v6server;

import java.io.Serializable;

/**
 * A request from a V6 server, run against the session's current classic process.
 */
public interface IV6ServerRequestProcessor extends Serializable
{
	void process(IV6ServerRequestHandler handler);
}
