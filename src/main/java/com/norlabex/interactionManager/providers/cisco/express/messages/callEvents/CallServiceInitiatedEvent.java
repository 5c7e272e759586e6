/*
 * Decodes a call-service-initiated message into call, application, CSQ and device fields, and
 * formats them for logging. unpack() reads the base part, then fourteen fixed reads ending with
 * eventCause, laid out like the originated event but without a called device type. Its tag loop
 * also handles a zero id and a default case, so tags it does not keep are stepped over by reading
 * their string payload.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallServiceInitiatedEvent extends BaseEvent {

	private int connectionDeviceType;
	private long callID;
	private long applicationID;
	private long csqid;
	private int callingDeviceType;
	private int localConnectionState;
	private String connectionDeviceID;
	private String callingDeviceID;

	public CallServiceInitiatedEvent(byte[] message) {
		super(message);

	}

	@Override
	public void unpack() {

		// Consumes the base fields so the fixed block below is read from its start.
		super.unpack();

		/* DeviceTargetID */
		parseUInt();

		/* ConfigLocation */
		parseUShort();

		connectionDeviceType = parseUShort();
		callID = parseUInt();

		// ConfCallID
		parseUShort();

		// TransferID
		parseUShort();

		// Read after the two dropped short fields; removing either of those reads would load
		// applicationID from the wrong place.
		applicationID = parseUInt();

		// MediaRoutingDomainID
		parseUInt();

		csqid = parseUInt();

		// CallConfidenceFactor
		parseUInt();

		// AutoCallState
		parseUShort();

		callingDeviceType = parseUShort();

		localConnectionState = parseUShort();

		eventCause = parseUShort();

		// Variable-length nodes follow, each tagged with a field id
		int fieldDataId;

		while (hasMore()) {

			fieldDataId = parseUChar();

			// Example: an id of 25 stores the next string as connectionDeviceID, an id of 0 reads
			// nothing more, and an id such as 30 reads a string and drops it.
			switch (fieldDataId) {
			case 25: // connection device ID
				connectionDeviceID = parseString(); // DeviceID
				break;
			case 27: // calling device ID
				callingDeviceID = parseString(); // Calling Device ID
				break;
			case 0: // the NULL left after the previous string
				break;
			default: // other field: read its length-prefixed payload to skip it
				parseString();
				break;

			}

		}

	}

	public int getConnectionDeviceType() {
		return connectionDeviceType;
	}

	public long getCallID() {
		return callID;
	}

	public long getApplicationID() {
		return applicationID;
	}

	public long getCsqid() {
		return csqid;
	}

	public int getCallingDeviceType() {
		return callingDeviceType;
	}

	public int getLocalConnectionState() {
		return localConnectionState;
	}

	public String getConnectionDeviceID() {
		return connectionDeviceID;
	}

	public String getCallingDeviceID() {
		return callingDeviceID;
	}

	@Override
	public String log() {

		String logMsg = "**CALL_SERVICE_INITIATED_EVENT**";
		logMsg += '\n';
		logMsg += "ConnectionDeviceType: ";
		logMsg += connectionDeviceType;
		logMsg += '\n';
		logMsg += "CallID: ";
		logMsg += callID;
		logMsg += '\n';
		logMsg += "ApplicationID: ";
		logMsg += applicationID;
		logMsg += '\n';
		logMsg += "CSQID: ";
		logMsg += csqid;
		logMsg += '\n';
		logMsg += "CallingDeviceType: ";
		logMsg += callingDeviceType;
		logMsg += '\n';
		logMsg += "LocalConnectionState: ";
		logMsg += localConnectionState;
		logMsg += '\n';
		logMsg += "ConnectionDeviceID: ";
		logMsg += connectionDeviceID;
		logMsg += '\n';
		logMsg += "CallingDeviceID: ";
		logMsg += callingDeviceID;
		logMsg += '\n';

		logMsg += super.log();

		// Adds one more newline after the base text, as the originated event does.
		logMsg += '\n';

		return logMsg;
	}

}
