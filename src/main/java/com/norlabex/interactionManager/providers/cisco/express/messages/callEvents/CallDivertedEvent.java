/*
 * Decodes a call-diverted event from raw bytes into connection, diverting and called device data,
 * and renders it as text. unpack reads a fixed run of numeric fields in order, then loops over
 * tagged string entries until hasMore returns false. Getters and log return 0 or null for anything
 * not yet parsed or not present in the message.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallDivertedEvent extends BaseEvent {
	private int connectionDeviceType;
	private long callID;
	private long applicationID;
	private int divertingDeviceType;
	private int calledDeviceType;
	private int localConnectionState;
	private String connectionDeviceID;
	private String divertingDeviceID;
	/**
	 * Filled from tag 0x1C; log prints it under the label CalledDeviceID.
	 */
	private String callDeviceID; 
	

	public CallDivertedEvent(byte[] message){
		super(message);
	}
	
	public void unpack(){
		super.unpack();
		// Reads are positional, so discarded reads must stay to keep later values aligned.
		parseUInt(); // MRD
		// Two UShort reads; only the second becomes connectionDeviceType.
		parseUShort(); // NPI.DeviceType
		connectionDeviceType = parseUShort(); // NPI.DeviceType
		callID = parseUInt(); // CallID
		applicationID = parseUInt(); // ApplicationID
		parseUInt(); // ApplicationType
		divertingDeviceType = parseUShort(); // DivertingDeviceType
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
				
				case 0x2C:
					divertingDeviceID= parseString();
					break;
				
				case 0x1C:
					callDeviceID = parseString();
					break;

				// A zero tag consumes no value, and the loop moves straight on to the next byte.
				case 0: // the NULL left after the previous string
					break;

				// For any other tag the value is still read as a string and then dropped, so the
				// next pass starts at the following tag. For example, an unlisted tag followed by
				// a string skips exactly that string.
				default:
					parseString();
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
	 * @return the divertingDeviceType
	 */
	public int getDivertingDeviceType() {
		return divertingDeviceType;
	}

	/**
	 * @return the calledDeviceType
	 */
	public int getCalledDeviceType() {
		return calledDeviceType;
	}

	/**
	 * @return the localConnectionState
	 */
	public int getLocalConnectionState() {
		return localConnectionState;
	}

	/**
	 * @return the connectionDeviceID
	 */
	public String getConnectionDeviceID() {
		return connectionDeviceID;
	}

	/**
	 * @return the divertingDeviceID
	 */
	public String getDivertingDeviceID() {
		return divertingDeviceID;
	}

	/**
	 * @return the callDeviceID
	 */
	public String getCallDeviceID() {
		return callDeviceID;
	}

	/**
	 * 
	 * @return
	 * Basic dump of the data
	 */
		public String log(){
			// One label-value line per field; a string that was never parsed prints as "null".
			String logMsg = "**CALL_DIVERTED_EVENT**";
			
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
			
			logMsg+="DivertingDeviceType: ";
			logMsg+=divertingDeviceType;
			logMsg+='\n';
			
			logMsg+="CalledDeviceType: ";
			logMsg+=calledDeviceType;
			logMsg+='\n';
			
			logMsg+="LocalConnectionState: ";
			logMsg+=localConnectionState;
			logMsg+='\n';
			
			logMsg+="ConnectionDeviceID: ";
			logMsg+=connectionDeviceID;
			logMsg+='\n';
			
			logMsg+="DivertingDeviceID: ";
			logMsg+=divertingDeviceID;
			logMsg+='\n';
			
			logMsg+="CalledDeviceID: ";
			logMsg+=callDeviceID;
			logMsg+='\n';
		
			// Base-class output comes last.
			logMsg+=super.log();
			
			return logMsg;
		}
}
