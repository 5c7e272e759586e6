/*
 * Decodes a call-transferred message into primary and secondary call and device data, the
 * transferring and transferred devices, and up to two connected-party device IDs, and formats them
 * for logging. unpack() reads the base part, then sixteen fixed reads ending with eventCause, then
 * tagged nodes until hasMore() is false. Device IDs arrive as strings, while the connected-party
 * call ID and device type are numbers preceded by a marker. log() writes eventCause itself and,
 * unlike the other events, does not append super.log().
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallTransferredEvent extends BaseEvent {

	private String primaryDeviceID;
	private long primaryCallID;
	private int numParties;
	private int secondaryDeviceType;
	private long secondaryCallID;
	private int transferringDeviceType;
	private int transferredDeviceType;
	private int localConnectionState;
	private String transferringDeviceID;
	private String transferredDeviceID;
	private String secondaryDeviceID;
	private long connectedPartyCallID;
	private int connectedPartyDeviceType;
	private String connectedPartyDeviceID;
	/**
	 * Filled by tag 41 only after connectedPartyDeviceID already holds a value.
	 */
	private String connectedPartyDeviceID2;
	private int primaryDeviceType;

	public CallTransferredEvent(byte[] message) {
		super(message);

	}

	@Override
	public void unpack() {

		// Consumes the base fields so the sixteen fixed reads start at this event's data.
		super.unpack();

		/* DeviceTargetID */
		parseUInt();

		/* ConfigLocation */
		parseUShort();

		// Read from the position where the other events read connectionDeviceType.
		primaryDeviceType = parseUShort();
		primaryCallID = parseUInt();

		// ConfCallID
		parseUShort();

		// TransferID
		parseUShort();

		// MediaRoutingDomainID
		parseUInt();

		// CallConfidenceFactor
		parseUInt();

		// AutoCallState
		parseUShort();

		// NumParties
		numParties = parseUShort();

		// SecondaryConnectionDeviceType
		secondaryDeviceType = parseUShort();

		// SecondaryCallID
		secondaryCallID = parseUInt();

		// TransferringDeviceType
		transferringDeviceType = parseUShort();

		// TransferredDeviceType
		transferredDeviceType = parseUShort();

		// LocalConnectionState
		localConnectionState = parseUShort();

		// EventCause
		eventCause = parseUShort();

		// Variable-length nodes follow, each tagged with a field id
		int fieldDataId;

		// numParties is stored as read and does not bound how many tag-41 nodes this loop takes.
		while (hasMore()) {

			fieldDataId = parseUChar();

			// Tags 35, 36, 42 and 43 map to device ID strings; tags 39 and 40 are numeric.
			switch (fieldDataId) {
			case 35: // primary device ID
				primaryDeviceID = parseString();
				break;
			case 36: // secondary device ID
				secondaryDeviceID = parseString();
				break;
			case 42: // transferring device ID
				transferringDeviceID = parseString();
				break;
			case 43: // transferred device ID
				transferredDeviceID = parseString();
				break;
			case 39: // connected party call ID
				// skip over field type
				parseUChar();
				connectedPartyCallID = parseUInt();
				break;
			case 40: // connected party device type
				// skip over field type
				parseUChar();
				connectedPartyDeviceType = parseUShort();
				break;
			case 41: // connected party device ID
				// May have two connected party device ids (for multiple
				// parties)
				if (connectedPartyDeviceID != null) {
					// Example: with tag-41 nodes A, B and C in that order, A fills the first slot,
					// B the second, and C then overwrites B.
					connectedPartyDeviceID2 = parseString(); // DeviceID
				} else {
					connectedPartyDeviceID = parseString(); // DeviceID
				}
				break;
			}

		}

	}

	public String getPrimaryDeviceID() {
		return primaryDeviceID;
	}

	public long getPrimaryCallID() {
		return primaryCallID;
	}

	public int getNumParties() {
		return numParties;
	}

	public int getSecondaryDeviceType() {
		return secondaryDeviceType;
	}

	public long getSecondaryCallID() {
		return secondaryCallID;
	}

	public int getTransferringDeviceType() {
		return transferringDeviceType;
	}

	public int getTransferredDeviceType() {
		return transferredDeviceType;
	}

	public int getLocalConnectionState() {
		return localConnectionState;
	}

	public String getTransferringDeviceID() {
		return transferringDeviceID;
	}

	public String getConnectedPartyDeviceID() {
		return connectedPartyDeviceID;
	}

	public String getTransferredDeviceID() {
		return transferredDeviceID;
	}

	public String getSecondaryDeviceID() {
		return secondaryDeviceID;
	}

	public long getConnectedPartyCallID() {
		return connectedPartyCallID;
	}

	public int getConnectedPartyDeviceType() {
		return connectedPartyDeviceType;
	}

	public int getPrimaryDeviceType() {
		return primaryDeviceType;
	}

	@Override
	public String log() {

		String logMsg = "**CALL_TRANSFERRED_EVENT**";
		logMsg += '\n';
		logMsg += "PrimaryDeviceType: ";
		logMsg += primaryDeviceType;
		logMsg += '\n';
		logMsg += "PrimaryCallID: ";
		logMsg += primaryCallID;
		logMsg += '\n';
		logMsg += "NumParties: ";
		logMsg += numParties;
		logMsg += '\n';
		logMsg += "SecondaryDeviceType: ";
		logMsg += secondaryDeviceType;
		logMsg += '\n';
		logMsg += "SecondaryCallID: ";
		logMsg += secondaryCallID;
		logMsg += '\n';
		logMsg += "TransferringDeviceType: ";
		logMsg += transferringDeviceType;
		logMsg += '\n';
		logMsg += "TransferredDeviceType: ";
		logMsg += transferredDeviceType;
		logMsg += '\n';
		logMsg += "LocalConnectionState: ";
		logMsg += localConnectionState;
		logMsg += '\n';
		// Written here directly because this log() ends without super.log().
		logMsg += "EventCause: ";
		logMsg += eventCause;
		logMsg += '\n';
		logMsg += "PrimaryDeviceID: ";
		logMsg += primaryDeviceID;
		logMsg += '\n';
		logMsg += "SecondaryDeviceID: ";
		logMsg += secondaryDeviceID;
		logMsg += '\n';
		logMsg += "TransferringDeviceID: ";
		logMsg += transferringDeviceID;
		logMsg += '\n';
		logMsg += "TransferredDeviceID";
		logMsg += transferredDeviceID;
		logMsg += '\n';
		logMsg += "ConnectedPartyCallID: ";
		logMsg += connectedPartyCallID;
		logMsg += '\n';
		logMsg += "ConnectedPartyDeviceType";
		logMsg += connectedPartyDeviceType;
		logMsg += '\n';
		logMsg += "ConnectedPartyDeviceID: ";
		logMsg += connectedPartyDeviceID;
		logMsg += '\n';
		logMsg += "ConnectedPartyDeviceID2: ";
		logMsg += connectedPartyDeviceID2;
		logMsg += '\n';

		// Returns without the base text, so whatever super.log() adds in the other events does not
		// appear here.
		return logMsg;
	}

}
