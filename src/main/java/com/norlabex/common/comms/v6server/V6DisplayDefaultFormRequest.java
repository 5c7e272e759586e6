package com.norlabex.common.comms.v6server;

/**
 * Asks the current classic process to show its default form.
 */
public class V6DisplayDefaultFormRequest implements IV6ServerRequestProcessor
{
	private static final long serialVersionUID = 1L;

	@Override
	public void process(IV6ServerRequestHandler handler)
	{
		handler.displayV6DefaultForm();
	}
}
