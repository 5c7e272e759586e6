/*
 * Decodes a call-failed event from a raw byte message into connection, failing and called device
 * data, and renders it as text. unpack reads a short fixed run of numeric fields, then loops over
 * tagged string entries until hasMore returns false. Getters and log return 0 or null for anything
 * unpack did not set.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallFailedEvent extends BaseEvent {
	private int connectionDeviceType;
	private long callID;
	private int callingDeviceType;
	private int failingDeviceType;
	private int calledDeviceType;
	private int localConnectionState;
	private String connectionDeviceID;
	private String failingDeviceID;
	private String calledDeviceID; 

	public CallFailedEvent(byte[] message){
		super(message);
	}
	
	public void unpack(){
		super.unpack();
		// Reads are positional, so discarded reads must stay to keep later fields aligned.
		parseUInt(); // MRD
		// Two UShorts; only the second becomes connectionDeviceType.
		parseUShort(); // NPI.DeviceType
		connectionDeviceType = parseUShort(); // NPI.DeviceType
		callID = parseUInt(); // CallID
		// This layout has no ApplicationID, so the read after CallID goes straight to the failing
		// device type.
		failingDeviceType = parseUShort(); //FailingDeviceType
		calledDeviceType = parseUShort(); // CalledDeviceType
		localConnectionState = parseUShort(); // LocalConnectionState
		eventCause = parseUShort(); // EventCause
				
		// Parse the ID + optional fields
		while(hasMore()){
			int fieldDataId = parseUChar();
			
			switch(fieldDataId){

				case 0x19: //NPID.DeviceID Begins
					connectionDeviceID = parseString();
					break;
				
				case 0x22:
					failingDeviceID= parseString();
					break;
					
				case 0x1C:
					calledDeviceID= parseString();
					break;
			}
		}
	}

	public int getFailingDeviceType() {
		return failingDeviceType;
	}

	public int getCalledDeviceType() {
		return calledDeviceType;
	}

	public int getCallingDeviceType() {
		return callingDeviceType;
	}

	public int getConnectionDeviceType() {
		return connectionDeviceType;
	}

	public long getCallID() {
		return callID;
	}

	public int getLocalConnectionState() {
		return localConnectionState;
	}

	public String getConnectionDeviceID() {
		return connectionDeviceID;
	}

	public String getFailingDeviceID() {
		return failingDeviceID;
	}

	public String getCalledDeviceID() {
		return calledDeviceID;
	}

	/**
	 * One label-value line per field. A string that was never parsed prints as "null".
	 */
	public String log(){
		String logMsg = "**CALL_FAILED_EVENT**";
		logMsg+='\n';
		logMsg += "ConnectionDeviceType: ";
		logMsg += connectionDeviceType;
		logMsg+='\n';
		logMsg += "CallID: ";
		logMsg += callID;
		logMsg+='\n';
		logMsg += "FailingDeviceType: ";
		logMsg += failingDeviceType;
		logMsg+='\n';
		logMsg += "CalledDeviceType: ";
		logMsg += calledDeviceType;
		logMsg+='\n';
		logMsg += "LocalConnectionState: ";
		logMsg += localConnectionState;
		logMsg+='\n';
		logMsg += "ConnectionDeviceID: ";
		logMsg += connectionDeviceID;
		logMsg+='\n';
		logMsg += "FailingDeviceID: ";
		logMsg += failingDeviceID;
		logMsg+='\n';
		logMsg += "CalledDeviceID: ";
		logMsg += calledDeviceID;
		logMsg+='\n';
		logMsg += super.log();
		// Unlike the lines above, this newline follows the base-class dump, so the text ends with
		// it.
		logMsg+='\n';
		return logMsg;
	}
}
