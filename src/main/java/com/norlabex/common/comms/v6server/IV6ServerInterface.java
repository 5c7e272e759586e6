package com.norlabex.common.comms.v6server;

import java.io.IOException;

/**
 * The V6 server's end of a session, handed to the process engine.
 */
public interface IV6ServerInterface extends com.norlabex.common.comms.IRemoteInterface
{
	void navigateInto(String processName, ParameterList inputParameters, ParameterList resultParameters, V6FormIdentifiers formIDs) throws IOException;

	ParameterList getResults() throws IOException;

	byte[] runProcedure(String objectName, String operationName, byte[] encodedParameters) throws IOException;

	void notifyV7ProcessExit() throws IOException;
}
