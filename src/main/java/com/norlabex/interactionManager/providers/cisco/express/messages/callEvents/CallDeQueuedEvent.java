/*
 * Decodes a call-dequeued event from a raw byte message into plain fields and renders them as a
 * text dump. The constructor only hands the bytes to BaseEvent, so unpack must run before the
 * getters and log show parsed values; until then numbers are 0 and strings are null. unpack first
 * reads a fixed run of numeric values in strict order. It then loops over tagged optional entries
 * until hasMore returns false.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallDeQueuedEvent  extends BaseEvent {
	private int connectionDeviceType;
	private long callID;
	private long applicationID;
	private int queueDeviceType;
	private int numCSQs;
	private int localConnectionState;
	private String connectionDeviceID;
	private String queuedDeviceID;
	private String callingDeviceID; 
	private String calledDeviceID; 
	private String lastRedirectDeviceID;
	private int numQueued;
	/**
	 * Stays 0 unless a 0x3E entry appears in the optional section; a repeated 0x3E entry
	 * overwrites the earlier value.
	 */
	private long csqid;
	
	/**
	 * Parses nothing here; the bytes are only handed to the base class.
	 */
	public CallDeQueuedEvent(byte[] message){
		super(message);
	}
	
	public void unpack(){
		// Called before any read below, so the base class's unpack logic always runs first.
		super.unpack();
		// Reads are positional, with each parse call taking the next value. Discarded reads like
		// this one must stay, or every later field would be filled from the wrong value.
		parseUInt(); // MRD
		// Two UShort reads in a row; only the second is kept, as connectionDeviceType.
		parseUShort(); // NPI.DeviceType
		connectionDeviceType = parseUShort(); // NPI.DeviceType
		callID = parseUInt(); // CallID
		applicationID = parseUInt(); // ApplicationID
		parseUInt(); // ApplicationType
		queueDeviceType = parseUShort(); // QueueDeviceType
		numQueued = parseUShort(); // NumQueued
		numCSQs = parseUShort(); // NumCSQs
		localConnectionState = parseUShort(); // LocalConnectionState
		// eventCause is an inherited field, filled here from this message's layout.
		eventCause = parseUShort(); // EventCause
				
		// Parse the ID + optional fields
		while(hasMore()){
			int fieldDataId = parseUChar();
			
			switch(fieldDataId){

				// Tags 0x19 and 0x2D carry a single string each.
				case 0x19: //NPID.DeviceID Begins
					connectionDeviceID = parseString();
					break;
				
				case 0x2D:
					queuedDeviceID= parseString();
					break;
				
				// Tags 0x3E to 0x40 each carry one char, which is skipped, and then a number. For
				// example, tag 0x3E, a char, then a UInt sets csqid to that UInt.
				case 0x3E:
					parseUChar(); // MRD
					csqid = parseUInt(); // CSQ-Id
					break;	
					
				// Both values are read only to move past them; nothing from 0x3F or 0x40 is kept.
				case 0x3F:
					parseUChar(); // MRD
					parseUInt(); // QueueTime
					break;	
				
				case 0x40:
					parseUChar(); // MRD
					parseUShort(); // postQueueCall
					break;	
			}
		}
	}

	/**
	 * @param connectionDeviceType the connectionDeviceType to set
	 */
	public void setConnectionDeviceType(int connectionDeviceType) {
		this.connectionDeviceType = connectionDeviceType;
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
	 * @return the queueDeviceType
	 */
	public int getQueueDeviceType() {
		return queueDeviceType;
	}

	/**
	 * @return the numCSQs
	 */
	public int getNumCSQs() {
		return numCSQs;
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
	 * @return the queuedDeviceID
	 */
	public String getQueuedDeviceID() {
		return queuedDeviceID;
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

	/**
	 * @return the lastRedirectDeviceID
	 */
	public String getLastRedirectDeviceID() {
		return lastRedirectDeviceID;
	}

	/**
	 * @return the numQueued
	 */
	public int getNumQueued() {
		return numQueued;
	}

	/**
	 * @return the csqid
	 */
	public long getCsqid() {
		return csqid;
	}

	/**
	 * 
	 * @return
	 * Basic dump of the data
	 */
		public String log(){
			// Each line is a label, the value and a newline. A string that was never parsed prints
			// as "null", and a number prints as 0.
			String logMsg = "**CALL_DEQUEUED_EVENT**";
			
			logMsg+='\n';
			logMsg += "ConnectionDeviceType: ";
			logMsg += connectionDeviceType;
			logMsg+='\n';
			
			logMsg+="CallID";
			logMsg+=this.callID;
			logMsg+='\n';
			
			logMsg+="ApplicationID";
			logMsg+=this.applicationID;
			logMsg+='\n';
			
			logMsg+="QueueDeviceType: ";
			logMsg+=queueDeviceType;
			logMsg+='\n';
		
			logMsg+="NumQueued: ";
			logMsg+=this.numQueued;
			logMsg+='\n';
			
			logMsg+="NumCSQs: ";
			logMsg+=numCSQs;
			logMsg+='\n';
			
			logMsg+="LocalConnectionState: ";
			logMsg+=localConnectionState;
			logMsg+='\n';
			
			logMsg+="ConnectionDeviceID: ";
			logMsg+=connectionDeviceID;
			logMsg+='\n';
				
			logMsg+="QueueDeviceID: ";
			logMsg+=queuedDeviceID;
			logMsg+='\n';
			logMsg+="CSQID: ";
			logMsg+=csqid;
			logMsg+='\n';
			
			// The base-class dump goes after this class's lines.
			logMsg+=super.log();
			
			return logMsg;
		}

}
