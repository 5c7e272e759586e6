package com.norlabex.common.comms.v6server;

/**
 * Asks the current classic process to show its default response area.
 */
public class V6DisplayDefaultResponseAreaRequest implements IV6ServerRequestProcessor
{
	private static final long serialVersionUID = 1L;

	@Override
	public void process(IV6ServerRequestHandler handler)
	{
		handler.displayV6DefaultResponseArea();
	}
}
