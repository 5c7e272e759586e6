/*
 * Decodes a call-retrieved message into a connection device type, call id, a second device type,
 * local connection state and two device IDs, and formats them for logging. unpack() consumes the
 * base part and seven fixed reads ending with eventCause. It keeps tag 25 as the connection device
 * ID and tag 32 as the retrieving device ID. The getters only return what unpack() stored.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

/**
 * Call-retrieved event. Its fixed part is read up to the event cause, and everything after that is
 * parsed as tagged fields.
 */
public class CallRetrievedEvent extends BaseEvent {

	private int connectionDeviceType;
	private long callID;
	private int holdingDeviceType;
	private int localConnectionState;
	private String connectionDeviceID;
	private String retrievingDeviceID;

	public CallRetrievedEvent(byte[] message) {
		super(message);

	}

	@Override
	public void unpack() {

		// Consumes the base fields so the fixed reads start at this event's data.
		super.unpack();

		/* DeviceTargetID */
		parseUInt();

		/* ConfigLocation */
		parseUShort();

		connectionDeviceType = parseUShort();
		callID = parseUInt();
		// Read from the same position as in the held event's layout; log() prints this value under
		// the RetrievingDeviceType label.
		holdingDeviceType = parseUShort();
		localConnectionState = parseUShort();

		eventCause = parseUShort();

		// Variable-length nodes follow, each tagged with a field id
		int fieldDataId;

		while (hasMore()) {

			fieldDataId = parseUChar();

			// Only tags 25 and 32 are kept; a repeated tag overwrites the earlier value.
			switch (fieldDataId) {
			case 25: // connection device ID
				connectionDeviceID = parseString();
				break;
			case 32: // retrieving device ID
				retrievingDeviceID = parseString();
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

	public int getHoldingDeviceType() {
		return holdingDeviceType;
	}

	public int getLocalConnectionState() {
		return localConnectionState;
	}

	public String getConnectionDeviceID() {
		return connectionDeviceID;
	}

	public String getRetrievingDeviceID() {
		return retrievingDeviceID;
	}

	@Override
	public String log() {

		String logMsg = "**CALL_RETRIEVED_EVENT**";
		logMsg += '\n';
		logMsg += "ConnectionDeviceType: ";
		logMsg += connectionDeviceType;
		logMsg += '\n';
		logMsg += "CallID: ";
		logMsg += callID;
		logMsg += '\n';
		logMsg += "RetrievingDeviceType: ";
		logMsg += holdingDeviceType;
		logMsg += '\n';
		logMsg += "LocalConnectionState: ";
		logMsg += localConnectionState;
		logMsg += '\n';
		logMsg += "ConnectionDeviceID: ";
		logMsg += connectionDeviceID;
		logMsg += '\n';
		logMsg += "RetrievingDeviceID: ";
		logMsg += retrievingDeviceID;
		logMsg += '\n';

		logMsg += super.log();

		return logMsg;
	}

}
