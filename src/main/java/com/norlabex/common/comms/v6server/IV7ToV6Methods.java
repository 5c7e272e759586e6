/*
 * Declares what a V7 session calls on a V6 client connection. It covers raw reads and writes of
 * ints and byte buffers, launching and starting V6 execution, setting parameters and results,
 * running procedures, setting default form IDs, exit notification and queuing brackets.
 */
package com.norlabex.common.comms.v6server;

import java.io.IOException;

/**
 * The calls a V7 session makes into a V6 client connection (over JNI or a socket).
 */
public interface IV7ToV6Methods
{
	int readInt();

	boolean readBytes(byte[] buffer, int length);

	int writeBuff(byte[] buffer, int length) throws IOException;

	boolean launchProcess(String command) throws IOException;

	boolean beginV6Execution() throws IOException;

	Object getResult(int index) throws IOException;

	void resultsFinished() throws IOException;

	byte[] runProcedure(String procedureName, String moduleName, byte[] data) throws IOException;

	void setDefaultFormIDs(int form, int info, int request, int form_UI, int info_UI) throws IOException;

	void notifyV7ProcessExit() throws IOException;

	void beginV6Queuing();

	void endV6Queuing();

	int setParameter(String value, String name) throws IOException;

	int setResult(String value) throws IOException;
}
