/*
 * Decodes a call-originated message into call, application, CSQ, device-type and device-ID fields,
 * and formats them for logging. unpack() reads the base part, then fifteen fixed reads ending with
 * the inherited eventCause, of which seven are discarded and eight stored. It then reads tagged
 * string nodes. The getters and log() only return what unpack() stored, so they give zeros and
 * nulls until it has run.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallOriginatedEvent extends BaseEvent {

	private int connectionDeviceType;
	private long callID;
	private int localConnectionState;
	private long applicationID;
	private long csqid;
	private int callingDeviceType;
	private int calledDeviceType;
	private String connectionDeviceID;
	private String callingDeviceID;
	private String calledDeviceID;

	public CallOriginatedEvent(byte[] message) {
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

		/* ConfCallID, TransferCallID */
		parseUShort();
		// This read and the one above are both dropped; removing either would shift applicationID
		// and every later field.
		parseUShort();

		applicationID = parseUInt();

		/* UserMediaRoutingDomainID */
		parseUInt();

		csqid = parseUInt();

		/* CallConfidenceValue */
		parseUInt();

		/* AutoCallState */
		parseUShort();

		callingDeviceType = parseUShort();

		calledDeviceType = parseUShort();

		localConnectionState = parseUShort();

		// Last fixed field; from here on the message holds only tagged nodes.
		eventCause = parseUShort();

		// Variable-length nodes follow, each tagged with a field id
		int fieldDataId;

		while (hasMore()) {

			fieldDataId = parseUChar();

			// Tags 25, 27 and 28 are stored; a repeated tag overwrites the earlier value.
			switch (fieldDataId) {
			case 25: // connection device ID
				connectionDeviceID = parseString();
				break;
			case 27: // calling device ID
				callingDeviceID = parseString();
				break;
			case 28: // called device ID
				calledDeviceID = parseString();
				break;
			}
		}

	}

	public long getApplicationID() {
		return applicationID;
	}

	public long getCsqid() {
		return csqid;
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

	public String getCallingDeviceID() {
		return callingDeviceID;
	}

	public String getCalledDeviceID() {
		return calledDeviceID;
	}

	@Override
	public String log() {

		String logMsg = "**CALL_ORIGINATED_EVENT**";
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
		logMsg += "CalledDeviceType: ";
		logMsg += calledDeviceType;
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
		logMsg += "CalledDeviceID: ";
		logMsg += calledDeviceID;
		logMsg += '\n';

		logMsg += super.log();

		// Adds one more newline after the base text, so this log ends with an extra line break.
		logMsg += '\n';

		return logMsg;
	}

}
