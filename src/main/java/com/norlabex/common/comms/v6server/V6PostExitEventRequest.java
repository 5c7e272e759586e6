package com.norlabex.common.comms.v6server;

/**
 * Tells the current classic process that its V6 process has exited, with its results.
 */
public class V6PostExitEventRequest implements IV6ServerRequestProcessor
{
	private static final long serialVersionUID = 1L;

	private final ParameterList results;

	private final int sessionExited;

	public V6PostExitEventRequest(ParameterList results, int sessionExited)
	{
		this.results = results;
		this.sessionExited = sessionExited;
	}

	@Override
	public void process(IV6ServerRequestHandler handler)
	{
		handler.handleV6ProcessExit(results, sessionExited);
	}
}
