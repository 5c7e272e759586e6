/*
 * Decodes a call-delivered event, including caller data, from a raw byte message and renders it as
 * text. Through BaseCallDataEvent it also fills the inherited named-variable and named-array
 * counts and passes tags to the inherited checkForCallData. unpack reads a fixed sequence of
 * numeric fields, then loops over tagged entries for device IDs and caller strings such as ANI and
 * DNIS. Getters and log return 0 or null for anything unpack has not yet set or the message did
 * not carry.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallDeliveredEvent extends BaseCallDataEvent{
	
	private int connectionDeviceType;
	private long callID;
	private long applicationID;
	private long csqid;
	private int callingDeviceType;
	private int alertingDeviceType;
	private int calledDeviceType;
	private int lastRedirectDeviceType;
	private int localconnectionState;
	private String connectionDeviceID;
	private String alertingDeviceID;
	private String callingDeviceID; 
	private String calledDeviceID; 
	private String lastRedirectDeviceID;
	
	//Optional Fields
	private long secondaryConnectionCallID;
	/**
	 * The optional fields are set only when their tag appears. secondaryConnectionCallID stays 0
	 * and these strings stay null otherwise.
	 */
	private String ani;
	private String userToUserInfo;
	private String dnis;
	private String dialedNumber;
	private String callerEnteredDigits;
	
	/**
	 * Only passes the bytes up; nothing is parsed until unpack is called.
	 */
	public CallDeliveredEvent(byte[] message){
		super(message);
	}
	
	public void unpack(){
		super.unpack();
		
		// Reads are positional, so discarded reads must stay to keep later values aligned with
		// their fields.
		parseUInt(); // MRD
		parseUShort(); // NPI.DeviceType
		connectionDeviceType = parseUShort(); // NPI.DeviceType
		callID = parseUInt(); // CallID
		// Two UShort values are consumed and dropped between CallID and ApplicationID.
		parseUShort(); // Alerting Device Address Ton
		parseUShort(); // Alerting Device Address Ton
		applicationID = parseUInt(); // ApplicationID
		parseUInt(); // ApplicationType
		// The next UInt after this, the time-in-queue value, is read but not stored.
		csqid = parseUInt(); // CSQ Id
		parseUInt(); // Time in Queue
		// Two UShorts in a row; only the second is kept, as alertingDeviceType.
		parseUShort(); // AlertingDeviceType
		alertingDeviceType = parseUShort(); // AlertingDeviceType
		callingDeviceType = parseUShort(); // CallingDeviceType
		calledDeviceType = parseUShort(); // CalledDeviceType
		lastRedirectDeviceType = parseUShort(); // LastRedirectDeviceType
		localconnectionState = parseUShort(); // LocalConnectionState
		eventCause = parseUShort(); // EventCause
		// Stored in inherited fields; they appear in log output, and the loop below does not read
		// them.
		this.numNamedVariables = parseUShort(); // NumNamedVariables
		this.numNamedArrays = parseUShort(); // NumNamedArrays
				
		// Parse the ID + optional fields
		while(hasMore()){
			int fieldDataId = parseUChar();
			
			switch(fieldDataId){

				case 0x19: //NPID.DeviceID Begins
					connectionDeviceID = parseString();
					break;
				
				case 0x1A:
					alertingDeviceID= parseString();
					break;
				
				case 0x1B:
					callingDeviceID= parseString();
					break;
					
				case 0x1C:
					calledDeviceID= parseString();
					break;
				
				case 0x1D:
					lastRedirectDeviceID= parseString();
					break;
					
				// 0xCA is not a string. One char is skipped, then a UInt becomes
				// secondaryConnectionCallID.
				case 0xCA:
					parseUChar(); // MRD
					secondaryConnectionCallID = parseUInt();
					break;
				
				// Tags 0x08 to 0x0B each fill one caller-data string.
				case 0x08: //ANI
					this.ani = parseString();
					break;
					
				case 0x09: //UserToUserInfo
					this.userToUserInfo = parseString();
					break;
				
				case 0x0A: //DNIS
					this.dnis = parseString();
					break;
				
				case 0x0B: //DialledNumber
					this.dialedNumber = parseString();
					break;
				// 0x0C stores its string first and only then hands the same tag to
				// checkForCallData, once that string has been consumed.
				case 0x0C: //CallerEnteredDigits
					this.callerEnteredDigits = parseString();
					checkForCallData(fieldDataId);
					break;
				// Any tag without its own case, known or not, is given to the inherited
				// checkForCallData. This class reads no value for it.
				default:
					checkForCallData(fieldDataId);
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
	 * @return the alertingDeviceType
	 */
	public int getAlertingDeviceType() {
		return alertingDeviceType;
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
	
	/**
	 * Null unless a 0x1A entry was present.
	 */
	public String getAlertingDeviceID(){
		return this.alertingDeviceID;
	}

	/**
	 * @return the lastRedirectDeviceID
	 */
	public String getLastRedirectDeviceID() {
		return lastRedirectDeviceID;
	}

	/**
	 * @return the secondaryConnectionCallID
	 */
	public long getSecondaryConnectionCallID() {
		// 0 unless a 0xCA entry was present.
		return secondaryConnectionCallID;
	}

	/**
	 * @return the ani
	 */
	public String getAni() {
		return ani;
	}

	/**
	 * @return the userToUserInfo
	 */
	public String getUserToUserInfo() {
		return userToUserInfo;
	}

	/**
	 * @return the dnis
	 */
	public String getDnis() {
		return dnis;
	}

	/**
	 * @return the dialedNumber
	 */
	public String getDialedNumber() {
		return dialedNumber;
	}

	/**
	 * @return the callerEnteredDigits
	 */
	public String getCallerEnteredDigits() {
		return callerEnteredDigits;
	}

	/**
	 * 
	 * @return
	 * Basic dump of the data
	 */
		public String log(){
			// Builds one label-value line per field. A string that was never parsed prints as
			// "null", and a number prints as 0.
			String logMsg = "**CALL_DELIVERED_EVENT**";
			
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
			
			logMsg+="AlertingDeviceType: ";
			logMsg+=alertingDeviceType;
			logMsg+='\n';
			
			logMsg+="CallingDeviceType: ";
			logMsg+=callingDeviceType;
			logMsg+='\n';
			
			logMsg+="CalledDeviceType";
			logMsg+=calledDeviceType;
			logMsg+='\n';
			
			logMsg+="LastRedirectDeviceType";
			logMsg+=lastRedirectDeviceType;
			logMsg+='\n';
			
			logMsg+="LocalConnectionState";
			logMsg+=localconnectionState;
			logMsg+='\n';
			
			// These counts come from the inherited fields set in unpack.
			logMsg+="NumNamedVariables: ";
			logMsg+=this.numNamedVariables;
			logMsg+='\n';
			
			logMsg+="NumNamedArrays: ";
			logMsg+=this.numNamedArrays;
			logMsg+='\n';
			
			logMsg+="ConnectionDeviceID: ";
			logMsg+=connectionDeviceID;
			logMsg+='\n';
			
			logMsg+="AlertingDeviceID: ";
			logMsg+=alertingDeviceID;
			logMsg+='\n';
			
			logMsg+="CallingDeviceID: ";
			logMsg+=callingDeviceID;
			logMsg+='\n';
			
			logMsg+="CalledDeviceID: ";
			logMsg+=calledDeviceID;
			logMsg+='\n';
			
			logMsg+="LastRedirectDeviceID: ";
			logMsg+=lastRedirectDeviceID;
			logMsg+='\n';		
			
			logMsg+="SecondaryCallID: ";
			logMsg+=secondaryConnectionCallID;
			logMsg+='\n';
			
			logMsg+="ANI: ";
			logMsg+=ani;
			logMsg+='\n';
			
			logMsg+="UserToUserInfo: ";
			logMsg+=userToUserInfo;
			logMsg+='\n';
			
			logMsg+="DNIS: ";
			logMsg+=dnis;
			logMsg+='\n';
			
			logMsg+="DialledNumber: ";
			logMsg+=dialedNumber;
			logMsg+='\n';
			
			logMsg+="CallerEnteredDigits: ";
			logMsg+=callerEnteredDigits;
			logMsg+='\n';

			// Base-class output is appended after all of this class's lines.
			logMsg+=super.log();
			
			return logMsg;
		}
}
