package com.norlabex.common.comms.v6server;

/**
 * The V7 classic process that handles the requests a V6 server sends to its session.
 */
public interface IV6ServerRequestHandler
{
	int handleV6ProcessExit(ParameterList resultParameters, int sessionExited);

	void displayV6DefaultForm();

	void displayV6DefaultInfoArea();

	void displayV6DefaultResponseArea();

	void postV6Event(String[] names, String[] values);
}
