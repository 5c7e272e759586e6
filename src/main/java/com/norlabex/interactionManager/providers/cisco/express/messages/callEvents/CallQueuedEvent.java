/*
 * Decodes a call-queued message into call, application, queue and device fields plus a CSQ id, and
 * formats them for logging. unpack() reads the base part, then fourteen fixed reads ending with
 * the inherited eventCause, then tagged nodes until hasMore() is false. Five of its tags carry a
 * device ID string, and tags 62 to 64 carry a marker followed by a number. The getters and log()
 * return what unpack() stored, and setConnectionDeviceType can replace one of those values
 * afterwards.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallQueuedEvent extends BaseEvent {

	/* Message Data */

	private int connectionDeviceType;
	private long callID;
	private long applicationID;
	private int queueDeviceType;
	private int callingDeviceType;
	private int calledDeviceType;
	private int lastRedirectDeviceType;
	private int numCSQs;
	private int localConnectionState;
	private String connectionDeviceID;
	private String queuedDeviceID;
	private String callingDeviceID;
	private String calledDeviceID;
	private String lastRedirectDeviceID;
	private long csqid;

	public CallQueuedEvent(byte[] message) {
		super(message);

	}

	@Override
	public void unpack() {

		// Consumes the base fields first, so the fourteen fixed reads below line up with this
		// event's data.
		super.unpack();

		/* DeviceTargetID */
		parseUInt();

		/* ConfigLocation */
		parseUShort();

		connectionDeviceType = parseUShort();
		callID = parseUInt();

		applicationID = parseUInt();

		parseUInt(); // UserMediaRoutingDomainID

		queueDeviceType = parseUShort();

		callingDeviceType = parseUShort();

		calledDeviceType = parseUShort();

		lastRedirectDeviceType = parseUShort();

		parseUShort(); // AutoCallState

		// Stored exactly as read; the loop below does not use it to limit how many tag-62 nodes it
		// accepts.
		numCSQs = parseUShort();

		localConnectionState = parseUShort();

		eventCause = parseUShort();

		// Variable-length nodes follow, each tagged with a field id
		int fieldDataId;

		while (hasMore()) {

			fieldDataId = parseUChar();

			// Each case assigns its own field, so the order of tags in the message does not
			// matter.
			switch (fieldDataId) {
			case 25: // connection device ID
				connectionDeviceID = parseString();
				break;
			case 45: // queued device ID
				queuedDeviceID = parseString();
				break;
			case 27: // calling device ID
				callingDeviceID = parseString();
				break;
			case 28: // called device ID
				calledDeviceID = parseString();
				break;
			case 29: // last redirect device ID
				lastRedirectDeviceID = parseString();
				break;
			// Unlike the string tags, this one carries a marker and then a fixed-width number. If
			// tag 62 appears more than once, csqid keeps the last value read.
			case 62: // CSQ ID
				// skip over field type
				parseUChar();
				csqid = parseUInt();
				break;
			// Tag 63's number is read and dropped only so that the next parseUChar lands on the
			// following tag.
			case 63:
				// skip over field type
				parseUChar();
				parseUInt();
				break;
			// Handled like tag 63, except the value is read with parseUShort. Reading a different
			// width here would misalign every tag after it.
			case 64:
				// skip over field type
				parseUChar();
				parseUShort();
				break;
			}
		}

	}

	/**
	 * unpack() also assigns this field, so a value set here before unpack() runs is overwritten.
	 */
	public void setConnectionDeviceType(int connectionDeviceType) {
		this.connectionDeviceType = connectionDeviceType;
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

	public int getQueueDeviceType() {
		return queueDeviceType;
	}

	public int getCallingDeviceType() {
		return callingDeviceType;
	}

	public int getCalledDeviceType() {
		return calledDeviceType;
	}

	public int getLastRedirectDeviceType() {
		return lastRedirectDeviceType;
	}

	public int getNumCSQs() {
		return numCSQs;
	}

	public int getLocalConnectionState() {
		return localConnectionState;
	}

	public String getConnectionDeviceID() {
		return connectionDeviceID;
	}

	public String getQueuedDeviceID() {
		return queuedDeviceID;
	}

	public String getCallingDeviceID() {
		return callingDeviceID;
	}

	public String getCalledDeviceID() {
		return calledDeviceID;
	}

	public String getLastRedirectDeviceID() {
		return lastRedirectDeviceID;
	}

	public long getCsqid() {
		return csqid;
	}

	@Override
	public String log() {

		String logMsg = "**CALL_QUEUED_EVENT**";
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
		logMsg += "QueueDeviceType: ";
		logMsg += queueDeviceType;
		logMsg += '\n';
		logMsg += "CallingDeviceType: ";
		logMsg += callingDeviceType;
		logMsg += '\n';
		logMsg += "CalledDeviceType: ";
		logMsg += calledDeviceType;
		logMsg += '\n';
		logMsg += "LastRedirectDeviceType: ";
		logMsg += lastRedirectDeviceType;
		logMsg += '\n';
		logMsg += "NumCSQs: ";
		logMsg += numCSQs;
		logMsg += '\n';
		logMsg += "LocalConnectionState: ";
		logMsg += localConnectionState;
		logMsg += '\n';
		logMsg += "ConnectionDeviceID: ";
		logMsg += connectionDeviceID;
		logMsg += '\n';
		logMsg += "QueuedDeviceID: ";
		logMsg += queuedDeviceID;
		logMsg += '\n';
		logMsg += "CallingDeviceID: ";
		logMsg += callingDeviceID;
		logMsg += '\n';
		logMsg += "CalledDeviceID: ";
		logMsg += calledDeviceID;
		logMsg += '\n';
		logMsg += "LastRedirectDeviceID: ";
		logMsg += lastRedirectDeviceID;
		logMsg += '\n';
		logMsg += "CSQID: ";
		logMsg += csqid;
		logMsg += '\n';

		logMsg += super.log();

		return logMsg;
	}

}
