/*
 * Decodes a call-established event from a raw byte message into connection, answering, calling,
 * called and last-redirect device data, and renders it as text. It extends BaseCallDataEvent, but
 * its unpack neither reads the named-variable counts nor calls checkForCallData. unpack reads a
 * fixed run of numeric fields in strict order, then loops over tagged string entries until hasMore
 * returns false. Getters and log return 0 or null for anything unpack did not set.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallEstablishedEvent extends BaseCallDataEvent {
	private int connectionDeviceType;
	private long callID;
	private long applicationID;
	private long csqid;
	private int callingDeviceType;
	private int answeringDeviceType;
	private int calledDeviceType;
	private int lastRedirectDeviceType;
	private int localconnectionState;
	private String connectionDeviceID;
	private String answeringDeviceID;
	private String callingDeviceID; 
	private String calledDeviceID; 
	private String lastRedirectDeviceID;

	
	/**
	 * Only hands the bytes to the base class; parsing waits for unpack.
	 */
	public CallEstablishedEvent(byte[] message){
		super(message);
	}
	
	public void unpack(){
		// Runs before any read below, so the base class's unpack logic always comes first.
		super.unpack();
		// Reads are positional, so each discarded read must stay, or every later field would take
		// the wrong value.
		parseUInt(); // MRD
		parseUShort(); // NPI.DeviceType
		connectionDeviceType = parseUShort(); // NPI.DeviceType
		callID = parseUInt(); // CallID
		// Two UShort values between CallID and ApplicationID are consumed and dropped.
		parseUShort(); // Answering Device Address Ton
		parseUShort(); // Answering Device Address Ton
		applicationID = parseUInt(); // ApplicationID
		parseUInt(); // ApplicationType
		csqid = parseUInt(); // CSQ Id
		// Time in queue is read only to move past it and is not stored.
		parseUInt(); // Time in Queue
		// Two UShorts in a row; only the second is kept, as answeringDeviceType.
		parseUShort(); // AnsweringDeviceType
		answeringDeviceType = parseUShort(); // AnsweringDeviceType
		callingDeviceType = parseUShort(); // CallingDeviceType
		calledDeviceType = parseUShort(); // CalledDeviceType
		lastRedirectDeviceType = parseUShort(); // LastRedirectDeviceType
		localconnectionState = parseUShort(); // LocalConnectionState
		// eventCause is an inherited field, filled from this message's layout.
		eventCause = parseUShort(); // EventCause
				
		// Parse the ID + optional fields
		while(hasMore()){
			int fieldDataId = parseUChar();
			
			switch(fieldDataId){

				case 0x19: //NPID.DeviceID Begins
					connectionDeviceID = parseString();
					break;
				
				// Tags 0x1B, 0x1C and 0x1D fill calling, called and last-redirect IDs; 0x1E fills
				// the answering ID.
				case 0x1B:
					callingDeviceID= parseString();
					break;
					
				case 0x1C:
					calledDeviceID= parseString();
					break;
				
				case 0x1D:
					lastRedirectDeviceID= parseString();
					break;
					
				case 0x1E:
					answeringDeviceID= parseString();
					// Other tags match no case, so only their tag byte is consumed on this pass.
					break;
			}
		}
	}

	/**
	 * @return the connectionDeviceType
	 */
	public int getConnectionDeviceType() {
		return connectionDeviceType;
	}

	/**
	 * @return the callID
	 */
	public long getCallID() {
		return callID;
	}

	/**
	 * @return the applicationID
	 */
	public long getApplicationID() {
		return applicationID;
	}

	/**
	 * @return the csqid
	 */
	public long getCsqid() {
		return csqid;
	}

	/**
	 * @return the callingDeviceType
	 */
	public int getCallingDeviceType() {
		return callingDeviceType;
	}

	/**
	 * @return the calledDeviceType
	 */
	public int getCalledDeviceType() {
		return calledDeviceType;
	}
	
	/**
	 * @return the answeringDeviceType
	 */
	public int getAnsweringDeviceType() {
		return answeringDeviceType;
	}

	/**
	 * @return the lastRedirectDeviceType
	 */
	public int getLastRedirectDeviceType() {
		return lastRedirectDeviceType;
	}

	/**
	 * @return the localconnectionState
	 */
	public int getLocalconnectionState() {
		return localconnectionState;
	}

	/**
	 * @return the connectionDeviceID
	 */
	public String getConnectionDeviceID() {
		return connectionDeviceID;
	}

	/**
	 * @return the callingDeviceID
	 */
	public String getCallingDeviceID() {
		return callingDeviceID;
	}

	/**
	 * @return the calledDeviceID
	 */
	public String getCalledDeviceID() {
		return calledDeviceID;
	}
	
	public String getLastRedirectDeviceID(){
		return this.lastRedirectDeviceID;
	}
	
	/**
	 * Null unless a 0x1E entry was present.
	 */
	public String getAnsweringDeviceID(){
		return this.answeringDeviceID;
	}

	/**
	 * 
	 * @return
	 * Basic dump of the data
	 */
		public String log(){
			// One label-value line per field. A string that was never parsed prints as "null", and
			// a number prints as 0.
			String logMsg = "**CALL_ESTABLISHED_EVENT**";
			
			logMsg+='\n';
			logMsg += "ConnectionDeviceType: ";
			logMsg += connectionDeviceType;
			logMsg+='\n';
			
			logMsg+="CallID: ";
			logMsg+=this.callID;
			logMsg+='\n';
			
			logMsg+="ApplicationID: ";
			logMsg+=this.applicationID;
			logMsg+='\n';
			
			logMsg+="CSQID: ";
			logMsg+=csqid;
			logMsg+='\n';
			
			logMsg+="AnsweringDeviceType: ";
			logMsg+=answeringDeviceType;
			logMsg+='\n';
			
			logMsg+="CallingDeviceType: ";
			logMsg+=callingDeviceType;
			logMsg+='\n';
			
			logMsg+="CalledDeviceType: ";
			logMsg+=calledDeviceType;
			logMsg+='\n';
			
			logMsg+="LastRedirectDeviceType: ";
			logMsg+=lastRedirectDeviceType;
			logMsg+='\n';
			
			logMsg+="LocalConnectionState: ";
			logMsg+=localconnectionState;
			logMsg+='\n';
			
			logMsg+="ConnectionDeviceID: ";
			logMsg+=connectionDeviceID;
			logMsg+='\n';
			
			logMsg+="CallingDeviceID: ";
			logMsg+=callingDeviceID;
			logMsg+='\n';
			
			logMsg+="CalledDeviceID: ";
			logMsg+=calledDeviceID;
			logMsg+='\n';
			
			logMsg+="AnsweringDeviceID: ";
			logMsg+=answeringDeviceID;
			logMsg+='\n';
			
			logMsg+="LastRedirectDeviceID: ";
			logMsg+=lastRedirectDeviceID;
			logMsg+='\n';
			
			// Base-class output is appended after this class's lines.
			logMsg+=super.log();
			
			return logMsg;
		}
}
