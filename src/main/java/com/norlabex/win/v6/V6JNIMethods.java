/*
 * Java side of the native V7-to-V6 bridge. Every method except the constructor is native. The
 * instance carries the threadData value that tells V7 which V6 instance the calls relate to.
 */
package com.norlabex.win.v6;

import com.norlabex.common.client.grasp.ENVIRONMENT_Transportable;
import com.norlabex.common.comms.v6server.IV7ToV6Methods;

/**
 * Native implementation of the V7 to V6 calls.
 *
 */
public class V6JNIMethods implements IV7ToV6Methods {
	/* The data passed into V7 to indicate the specific V6 instance. */
	public int threadData = -1;

	/**
	 * Replaces the default of -1.
	 */
	public V6JNIMethods(int _threadData) {
		this.threadData = _threadData;
	}

	/**
	 * V6JNIClientLink reads a length with readInt and then that many bytes with readBytes.
	 * V6ClientLink compares the count returned by writeBuff with the buffer size.
	 */
	public native int readInt();
	public native boolean readBytes(byte[] buffer, int length);
	public native int writeBuff(byte[] buffer, int length);
	public native boolean getEnvironmentStructure(ENVIRONMENT_Transportable environment);

	public native boolean launchProcess(String command);
	public native boolean beginV6Execution();
	public native Object getValue(String objectName, String attribute, String qualifier);
	public native int setValue(String objectName, String attribute, String qualifier, Object value);
	public native int setParameter(String value, String name);
	public native int setResult(String value);
	public native Object getResult(int index);
	public native void resultsFinished();
	public native byte[] runProcedure(String procedureName, String moduleName, byte[] data);
	public native int getBrokerSession();

	public native void setDefaultFormIDs(int form, int info, int request, int form_UI, int info_UI);

	public native void notifyV7ProcessExit();

	/**
	 * V6ClientLink calls these when its count of outstanding inputs moves from 0 to 1 and back to
	 * 0.
	 */
	public native void beginV6Queuing();	
	public native void endV6Queuing();
}
