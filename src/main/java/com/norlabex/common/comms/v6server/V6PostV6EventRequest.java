package com.norlabex.common.comms.v6server;

/**
 * Posts an event raised in the V6 process, with its named values, to the current classic process.
 */
public class V6PostV6EventRequest implements IV6ServerRequestProcessor
{
	private static final long serialVersionUID = 1L;

	private final String[] names;

	private final String[] values;

	public V6PostV6EventRequest(String[] names, String[] values)
	{
		this.names = names;
		this.values = values;
	}

	@Override
	public void process(IV6ServerRequestHandler handler)
	{
		handler.postV6Event(names, values);
	}
}
