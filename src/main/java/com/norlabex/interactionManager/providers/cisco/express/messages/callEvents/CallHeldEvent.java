/*
 * Decodes a call-held message into its device types, call id, connection state and two device IDs,
 * and formats them for logging. Only unpack() sets the fields, so the getters and log() return
 * zeros and nulls until it has run. It reads the base part, then a fixed run ending with the
 * inherited eventCause, then tagged nodes until hasMore() is false.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallHeldEvent extends BaseEvent {

	private int connectionDeviceType;
	private long callID;
	private int holdingDeviceType;
	private int localConnectionState;
	private String connectionDeviceID;
	private String holdingDeviceID;

	public CallHeldEvent(byte[] message) {
		super(message);

	}

	@Override
	public void unpack() {

		// Runs first so the reads below start at this event's own data.
		super.unpack();

		/* DeviceTargetID */
		parseUInt();

		/* ConfigLocation */
		parseUShort();

		connectionDeviceType = parseUShort();
		callID = parseUInt();

		holdingDeviceType = parseUShort();

		localConnectionState = parseUShort();

		eventCause = parseUShort();

		// Variable-length nodes follow, each tagged with a field id
		int fieldDataId;

		// Seven fixed reads come before this loop; if a tag repeats, the later string overwrites
		// the earlier one.
		while (hasMore()) {

			fieldDataId = parseUChar();

			switch (fieldDataId) {
			case 25: // connection device ID
				connectionDeviceID = parseString();
				break;
			case 31: // holding device ID
				holdingDeviceID = parseString();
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

	public String getHoldingDeviceID() {
		return holdingDeviceID;
	}

	@Override
	public String log() {

		String logMsg = "**CALL_HELD_EVENT**";
		logMsg += '\n';
		logMsg += "ConnectionDeviceType: ";
		logMsg += connectionDeviceType;
		logMsg += '\n';
		logMsg += "CallID: ";
		logMsg += callID;
		logMsg += '\n';
		logMsg += "HoldingDeviceType: ";
		logMsg += holdingDeviceType;
		logMsg += '\n';
		logMsg += "LocalConnectionState: ";
		logMsg += localConnectionState;
		logMsg += '\n';
		logMsg += "ConnectionDeviceID: ";
		logMsg += connectionDeviceID;
		logMsg += '\n';
		logMsg += "HoldingDeviceID: ";
		// An ID whose tag never arrived is still null and is written as the text null.
		logMsg += holdingDeviceID;
		logMsg += '\n';

		logMsg += super.log();

		return logMsg;
	}

}
